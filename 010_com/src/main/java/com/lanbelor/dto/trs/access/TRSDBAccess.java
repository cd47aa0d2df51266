package com.lanbelor.dto.trs.access;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IntStringKey;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.TRSDtoHandle;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.DTOSQLQueryIdent;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoDTO;
import com.lanbelor.exception.info.SExceptionInfoDtoTrs;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.generalpurpose.utils.id.IDGenerator;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorException;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorGUID;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.valueset.model.interfaces.IntCode;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.db.DtoSqlFetcher;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterElement;
import com.melvitro.dto.filter.FilterGroup;
import com.melvitro.dto.filter.FilterValue;
import com.melvitro.dto.susi.STLContentDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Miniature implementing a wrapper for the TR-DTO Access.<br>
 * It handles the PK generation for DTO, its states etc.<br>
 */
public class TRSDBAccess {

	/**
	 * Used for subsequent contact checking e.g. switch from case or health
	 * treatment to an insurance contact<br>
	 */
	enum SubsequentTypeHandling {
		/**
		 * Store this new type with "ACTIVE" state<br>
		 */
		store,
		/**
		 * Simply ignore subsequent storing of this new contact<br>
		 */
		ignore,
		/**
		 * Store this new contact as STATE_INACTIVE<br>
		 */
		inactive,
		/**
		 * Store this new contact as STATE_IGNORED<br>
		 */
		storeIgnored,
		/**
		 * Throw an error for this new contact type<br>
		 */
		error
	}

	/**
	 * Chosen per instance in the public constructor. MULTIPLE_ACTIVE_CONTACTS also skips the
	 * lookup of the last active contact, so subsequent-type handling then always sees "no last
	 * contact". SET_TO_INACTIVE is the only mode in which invalidating an active contact brings
	 * back the previous inactive one.
	 */
	public static enum LastActiveContactHandling {
		/**
		 * Set last active contact to state STATE_INACTIVE<br>
		 */
		SET_TO_INACTIVE,
		/**
		 * Delete last contact from DB<br>
		 */
		DELETE_LAST_CONTACT,
		/**
		 * Allow multiple STATE_ACTIVE contacts<br>
		 */
		MULTIPLE_ACTIVE_CONTACTS
	}

	/**
	 * Set of states<br>
	 */
	private static final SusiResourceImpl STATES = new SusiResourceImpl("TRSStates");

	/**
	 * State numbers are what setState writes and what the filters compare against, so changing a
	 * number changes the meaning of stored rows. STATE_NULL is not registered in STATES, so
	 * state4(-1) throws UnknownTRSStateValue.
	 */
	public static final IntStringKey STATE_NULL = new IntStringKey(-1, "NOT_AVAILABLE");
	public static final IntStringKey STATE_ACTIVE = new IntStringKey(0, "ACTIVE");
	public static final IntStringKey STATE_INACTIVE = new IntStringKey(1, "INACTIVE");
	public static final IntStringKey STATE_INVALIDATED = new IntStringKey(2, "INVALIDATED");
	public static final IntStringKey STATE_IGNORED = new IntStringKey(3, "IGNORED");
	
	public static final IntStringKey STATE_ELGA_ACTIVE = new IntStringKey(4, "ELGA_ACTIVE");
	public static final IntStringKey STATE_ELGA_INACTIVE = new IntStringKey(5, "ELGA_INACTIVE");
	public static final IntStringKey STATE_ELGA_INVALIDATED = new IntStringKey(6, "ELGA_INVALIDATED");
	public static final IntStringKey STATE_DEACTIVATED = new IntStringKey(7, "DEACTIVATED");
	
	public static final IntStringKey STATE_ELGA_INVALIDATED_CASE_SWITCH = new IntStringKey(8, "ELGA_INVALIDATED_CASE_SWTICH");
	public static final IntStringKey STATE_ELGA_INVALIDATED_PAT_MERGE = new IntStringKey(9, "ELGA_INVALIDATED_PAT_MERGE");
	public static final IntStringKey STATE_ELGA_INVALIDATED_XPID = new IntStringKey(10, "ELGA_INVALIDATED_XPID");
	public static final IntStringKey STATE_ELGA_DELETED = new IntStringKey(11, "ELGA_DELETED");

	static {
		// A registration error becomes a RuntimeException, which fails class initialization. The
		// class then cannot be used at all, rather than running with a partial state set.
		try {
			STATES.addChild(STATE_ACTIVE);
			STATES.addChild(STATE_INACTIVE);
			STATES.addChild(STATE_INVALIDATED);
			STATES.addChild(STATE_IGNORED);
			
			STATES.addChild(STATE_ELGA_ACTIVE);
			STATES.addChild(STATE_ELGA_INACTIVE);
			STATES.addChild(STATE_ELGA_INVALIDATED);

			STATES.addChild(STATE_DEACTIVATED);

			STATES.addChild(STATE_ELGA_INVALIDATED_CASE_SWITCH);
			STATES.addChild(STATE_ELGA_INVALIDATED_PAT_MERGE);
			STATES.addChild(STATE_ELGA_INVALIDATED_XPID);
			STATES.addChild(STATE_ELGA_DELETED);
		}
		catch (CodeSystemException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The used DTOConnection<br>
	 */
	private final DtoConnect c;
	/**
	 * Generates the PK<br>
	 */
	private IDGenerator pkIDGen;
	/**
	 * The set of valid contact types<br>
	 */
	private SchemeSet typeSet;
	/**
	 * The given identification methods<br>
	 */
	private SchemeSet identMethodSet;
	/**
	 * DTO Handle used for DBAccess<br>
	 */
	private final TRSDtoHandle handle = new TRSDtoHandle();

	/**
	 * How to handle the last active contact when a new contact of type STATE_ACTIVE
	 * is inserted<br>
	 */
	private LastActiveContactHandling lastActiveContactHandling = null;

	private static final String CFG_TAG_SUBSEQUENT_TYPE_HANDLING = "subsequentTypeHandling";

	/**
	 * Constructor taking an initialized DTOConnection<br>
	 *
	 * @param c              the DTOConnect instance
	 * @param pkIDGen        if NULL a GUID PK-Generator will be used<br>
	 * @param typeSet        must not be NULL<br>
	 * @param identMethodSet must not be NULL<br>
	 * @param handling       how to handle the last active contact<br>
	 * @throws SException
	 */
	public TRSDBAccess(DtoConnect c, IDGenerator pkIDGen, SchemeSet typeSet, SchemeSet identMethodSet,
			LastActiveContactHandling handling) throws SException {
		this.c = c;
		this.lastActiveContactHandling = handling;

		this.pkIDGen = pkIDGen;
		if (this.pkIDGen == null) this.pkIDGen = IDGeneratorGUID.instance();

		if (typeSet == null) throw new SException(SExceptionInfoDtoTrs.ValueSetIsNull, "contactTypes",
				"TRSDatabaseAccess");
		this.typeSet = typeSet;
		if (identMethodSet == null) throw new SException(SExceptionInfoDtoTrs.ValueSetIsNull, "identityMethods",
				"TRSDatabaseAccess");
		this.identMethodSet = identMethodSet;
	}

	/**
	 * Leaves pkIDGen, typeSet, identMethodSet and lastActiveContactHandling null. Such an instance
	 * only supports calls that need none of them, such as insert, update, delete and the lookups
	 * without contact type.
	 */
	TRSDBAccess(DtoConnect c) {
		this.c = c;
	}

	/**
	 * Gets the type IntCode representation of the given string type<br>
	 *
	 * @param contactType the target type<br>
	 * @return the type code<br>
	 * @throws SException
	 */
	public IntCode contactType4(String contactType) throws SException {
		try {
			return (IntCode) typeSet.getCodeNN(contactType);
		}
		catch (CodeSystemException e) {
			throw new SException(SExceptionInfoDtoTrs.UnknownTreatmentRelationshipType, contactType,
					"TRSDatabaseAccess", e);
		}
	}

	/**
	 * Gets the type IntCode representation of the given string type<br>
	 *
	 * @param contactType the target type<br>
	 * @return the type code<br>
	 * @throws SException
	 */
	public static IntCode contactType4(String contactType, SchemeSet typeSet) throws SException {
		try {
			return (IntCode) typeSet.getCodeNN(contactType);
		}
		catch (CodeSystemException e) {
			throw new SException(SExceptionInfoDtoTrs.UnknownTreatmentRelationshipType, contactType,
					"TRSDatabaseAccess", e);
		}
	}

	/**
	 * The int is turned into its decimal string and looked up as a code of that name. For example,
	 * 3 is looked up as "3".
	 */
	public IntCode contactType4(int contactType) throws SException {
		return contactType4(contactType + "");
	}

	/**
	 * Resolve the identification method IntCode<br>
	 *
	 * @param identMethod the target method<br>
	 * @return the identification method code<br>
	 * @throws SException
	 */
	public IntCode identMethod4(String identMethod) throws SException {
		try {
			return (IntCode) identMethodSet.getCodeNN(identMethod);
		}
		catch (CodeSystemException e) {
			throw new SException(SExceptionInfoDtoTrs.UnknownTreatmentRelationshipIdentificationMethod, identMethod,
					"TRSDatabaseAccess", e);
		}

	}

	/**
	 * Resolve the identification method IntCode<br>
	 *
	 * @param identMethod the target method<br>
	 * @return the identification method code<br>
	 * @throws SException
	 */
	public IntCode identMethod4(int identMethod) throws SException {
		// The int is turned into its decimal string and looked up as a code of that name. For
		// example, 2 is looked up as "2".
		return identMethod4(identMethod + "");
	}

	/**
	 * Resolve the state key for the given int State<br>
	 *
	 * @param state the state as int<br>
	 * @return the state<br>
	 * @throws SException
	 */
	public static IntStringKey state4(int state) throws SException {
		// The int is turned into its decimal string. For example, 1 is looked up as "1".
		return state4(state + "");
	}

	/**
	 * Resolve the state key for the given string state<br>
	 *
	 * @param state the state as string<br>
	 * @return the state<br>
	 * @throws SException
	 */
	public static IntStringKey state4(String state) throws SException {
		try {
			// An unknown key raises CodeSystemException, which is reported as
			// UnknownTRSStateValue.
			return (IntStringKey) STATES.getCINotNull(state);
		}
		catch (CodeSystemException e) {
			throw new SException(SExceptionInfoDtoTrs.UnknownTRSStateValue, state, "TRSDatabaseAccess", e);
		}
	}

	/**
	 * Returns a new dto PK generated by the corresponding DTO PK Generator<br>
	 *
	 * @return a new dto PK generated by the corresponding DTO PK Generator<br>
	 * @throws SException
	 */
	public String createDtoPK() throws SException {
		try {
			return pkIDGen.generate();
		}
		catch (IDGeneratorException e) {
			// A generator failure is reported as an InternalExternalException with
			// WST_RequestFailed, the same as in createNewDTO.
			throw new InternalExternalException(
					new SException(SExceptionInfoDtoTrs.IDGenerationFailed, e.getMessage(),
							"TRSDatabaseAccess.createNewDTO", e),
					SExceptionInfoWST.WST_RequestFailed);
		}
	}

	/**
	 * Produces a new TRS DTO with state "ACTIVE"<br>
	 *
	 * @param providerID
	 * @param patientID
	 * @param trsDate
	 * @param contactType
	 * @param identMethod
	 * @return the new dto<br>
	 * @throws SException
	 */
	public TRSDto createNewDTO(String providerID, String patientID, Date trsDate, String contactType,
			String identMethod) throws SException {
		TRSDto dto = new TRSDto();
		// Provider, patient and date are checked before a PK is generated. Contact type and
		// identification method are resolved after it, so an unknown type still throws, but only
		// once an ID has been drawn.
		if (SUtil.nullOrEmpty(providerID))
			throw new SException(SExceptionInfoDtoTrs.ProviderIdentifierIsNull, "TRSDatabaseAccess.createNewDTO");
		if (SUtil.nullOrEmpty(patientID))
			throw new SException(SExceptionInfoDtoTrs.PatientIdentifierIsNull, "TRSDatabaseAccess.createNewDTO");
		if (trsDate == null) throw new SException(SExceptionInfoDtoTrs.DateIsNull, "TRSDatabaseAccess.createNewDTO");

		// generate new PK for TRS
		try {
			dto.setPk(pkIDGen.generate());
		}
		catch (IDGeneratorException e) {
			throw new InternalExternalException(
					new SException(SExceptionInfoDtoTrs.IDGenerationFailed, e.getMessage(),
							"TRSDatabaseAccess.createNewDTO", e),
					SExceptionInfoWST.WST_RequestFailed);
		}
		dto.setProviderID(providerID);
		dto.setPatientID(patientID);
		dto.setDate(trsDate);
		// The state is always ACTIVE here. At insert, handleSubsequentContactType may still change
		// it to IGNORED or INACTIVE.
		dto.setContactType(contactType4(contactType).intValue());
		dto.setIdentificationMethod(identMethod4(identMethod).intValue());

		// fixed state
		dto.setState(STATE_ACTIVE.intValue());

		return dto;
	}

	/**
	 * Produces a new TRS DTO with state "ACTIVE" and inserts it in the database<br>
	 *
	 * @param providerID
	 * @param patientID
	 * @param trsDate
	 * @param contactType
	 * @param identMethod
	 * @return the new dto<br>
	 * @throws SException
	 */
	public TRSDto createNewDTOAndInsert(String providerID, String patientID, Date trsDate, String contactType,
			String identMethod) throws SException {
		// Defaults to allowDuplicate = true, so neither the duplicate check nor the synchron check
		// runs.
		return createNewDTOAndInsert(providerID, patientID, trsDate, contactType, identMethod, true);
	}

	/**
	 * Produces a new TRS DTO with state "ACTIVE" and inserts it in the database<br>
	 *
	 * @param providerID
	 * @param patientID
	 * @param trsDate
	 * @param contactType
	 * @param identMethod
	 * @param allowDuplicate
	 * @return the new dto<br>
	 * @throws SException
	 */
	public TRSDto createNewDTOAndInsert(String providerID, String patientID, Date trsDate, String contactType,
			String identMethod, boolean allowDuplicate) throws SException {
		TRSDto dto = createNewDTO(providerID, patientID, trsDate, contactType, identMethod);
		insertNewContact(dto, allowDuplicate);
		return dto;
	}

	/**
	 * Used to store a given DTO to the database.<br>
	 * An existing active contact is handled according to the configured LastActiveContactHandling<br>
	 *
	 * @param dto the given dto to store
	 * @return the given TRS dto
	 * @throws SException
	 */
	public TRSDto insertNewContact(TRSDto dto) throws SException {
		// Uses the ident "insertNew", which only names the log part of the last-contact lookup.
		return insertNewContact(dto, "insertNew");
	}

	/**
	 * Used to store a given DTO to the database.<br>
	 * An existing active contact is handled according to the configured LastActiveContactHandling<br>
	 *
	 * @param dto            the given dto to store
	 * @param allowDuplicate
	 * @return the given TRS dto
	 * @throws SException
	 */
	public TRSDto insertNewContact(TRSDto dto, boolean allowDuplicate) throws SException {
		return insertNewContact(dto, "insertNew", allowDuplicate);
	}

	/**
	 * Used to store a given DTO to the database.<br>
	 * An existing active contact is handled according to the configured LastActiveContactHandling<br>
	 *
	 * @param dto   the given dto to store
	 * @param ident
	 * @return the given TRS dto
	 * @throws SException
	 */
	public TRSDto insertNewContact(TRSDto dto, String ident) throws SException {
		// Defaults to allowDuplicate = true, so neither the duplicate check nor the synchron check
		// runs.
		return insertNewContact(dto, ident, true);

	}

	/**
	 * Used to store a given DTO to the database.<br>
	 * An existing active contact is handled according to the configured LastActiveContactHandling<br>
	 *
	 * @param newContact     the given dto to store
	 * @param ident
	 * @param allowDuplicate
	 * @return the given TRS dto
	 * @throws SException
	 */
	public TRSDto insertNewContact(TRSDto newContact, String ident, boolean allowDuplicate) throws SException {
		if (newContact == null) throw new SException(SExceptionInfoDTO.DTO_IS_NULL, "TRSDatabaseAccess.insertNewContact");

		// The duplicate check comes before the synchron check, so a contact equal in provider,
		// patient, date and type gets the stored PK back instead of the error below. The caller's
		// own DTO is returned with the stored PK and marked "duplicate" in extObj2, and nothing is
		// written.
		if (!allowDuplicate) {
			c.stl().debug("start to search duplicate");
			TRSDto duplicateContact = null;

			duplicateContact = fetchDuplicateContact(newContact.getProviderID(),
					newContact.getPatientID(), false,
					newContact.getDate(),
					newContact.getContactType()
					);

			if (duplicateContact != null) {
				c.stl().debug("found duplicate with TRID:" + duplicateContact.getPk());
				newContact.setExtObj2("duplicate");
				newContact.setPk(duplicateContact.getPk());
				return newContact;
			}
		}

		// A stored contact with the same provider, patient and exact date blocks the insert when
		// it is ACTIVE or INACTIVE, whatever its type. In any other state storing goes on. If
		// several match, only the one picked by fetchSynchronContact is checked.
		if (!allowDuplicate) {
			TRSDto synchronContact = null;

			synchronContact = fetchSynchronContact(newContact.getProviderID(),
					newContact.getPatientID(), false,
					newContact.getDate()
					);

			if (synchronContact != null) {
				c.stl().debug("found synchron contact TRID:" + synchronContact.getPk() + " not allowed to store");
				
				if (synchronContact.getState().intValue() == STATE_ACTIVE.intValue() || 
						synchronContact.getState().intValue() == STATE_INACTIVE.intValue()) {
					throw new SException(SExceptionInfoDTO.NotAllowedToStoreSubsequentTypeOfContact, "TRSDatabaseAccess.insertNewContact");
				}
			}
		}

		TRSDto lastContact = null;

		// search last contact only if multiple active contacts are not allowed
		if (lastActiveContactHandling != LastActiveContactHandling.MULTIPLE_ACTIVE_CONTACTS) {
			lastContact = fetchLastContactWithState(newContact.getProviderID(),
					newContact.getPatientID(),
					STATE_ACTIVE, null, false, ident
					);
		}

		// handle subsequent type handling
		boolean storeContact = handleSubsequentContactType(newContact, lastContact);

		// Only the "ignore" handling gets here. The PK is overwritten with the literal "IGNORED"
		// so callers can tell the contact was dropped. No row is written and the last active
		// contact is not touched.
		if (!storeContact) {
			c.stl().info(
					"handleSubsequentContactType decided to not store this contact - set the TRS_ID to IGNORED");
			newContact.setPk("IGNORED");
			return newContact;
		}

		// handle last known contact (delete or set to STATE_INACTIVE) only if the new contact is STATE_ACTIVE
		if (lastContact != null && newContact.getState().intValue() == STATE_ACTIVE.intValue() && lastActiveContactHandling != LastActiveContactHandling.MULTIPLE_ACTIVE_CONTACTS) {
			if (lastActiveContactHandling == LastActiveContactHandling.DELETE_LAST_CONTACT) {
				if (c.stl().shouldLog().info()) {
					c.stl().info("found lastContact '" + lastContact.getPk() + "' for provider '" + newContact.getProviderID() + "' and patient '" + newContact.getPatientID() + "' - LastActiveContactHandling = DELETE_LAST_CONTACT, delete last contact");
				}
				delete(lastContact);
			}
			else if (lastActiveContactHandling == LastActiveContactHandling.SET_TO_INACTIVE) {
				if (c.stl().shouldLog().info()) {
					c.stl().info("found lastContact '" + lastContact.getPk() + "' for provider '" + newContact.getProviderID() + "' and patient '" + newContact.getPatientID() + "' - LastActiveContactHandling = SET_TO_INACTIVE, update state to STATE_INACTIVE");
				}
				lastContact.setState(STATE_INACTIVE.intValue());
				update(lastContact);
			}
		}

		if (c.stl().shouldLog().info()) {
			c.stl().info(
					"insert new ACTIVE '" + contactType4(newContact.getContactType().intValue())
							.getDisplay() + "' with PK '" + newContact
							.getPk() + "' for provider '" + newContact.getProviderID() + "' and patient '" + newContact
							.getPatientID());
		}

		// The insert must report exactly one row. Zero or several rows raise
		// DBInsertDidNotModifyRows.
		if (insert(newContact) != 1)
			throw new SException(SExceptionInfoDtoTrs.DBInsertDidNotModifyRows, "while inserting newContact",
					"TRSDatabaseAccess.insertNewContact");

		return newContact;
	}

	/**
	 * Decides how a new contact may follow the last ACTIVE one, driven by configuration on the
	 * last contact's type. A "subsequentTypeHandling" child gives "defaultHandling" (default
	 * "store"), and a grandchild named after the new type's string value may override it with
	 * "handling". Returns false only for "ignore". "storeIgnored" and "inactive" change the new
	 * contact's state in place, "error" throws, and without the child entry the contact is stored
	 * unchanged.
	 */
	public boolean handleSubsequentContactType(TRSDto newContact, TRSDto lastContact) throws SException {
		// get the last contact type ("null" if there is no last contact)
		IntCode lastContactType = contactType4(lastContact != null ? lastContact.getContactTypeIntValue() + "" : "null");

		// get handling for the last contact type
		CodeItem ciSubsequentTypeHandling = null;
		try {
			ciSubsequentTypeHandling = lastContactType.getCI(CFG_TAG_SUBSEQUENT_TYPE_HANDLING);
		}
		catch (CodeSystemException e) {
			throw new SException(SExceptionInfoDtoTrs.ProblemsAccessingSubsequentTypeHandlingCI, e.getMessage(),
					"TRSDatabaseAccess.handleSubsequentContactType");
		}

		// now get the type of the new contact
		// if the new contact type has "verifyDate"="true", ensure date of new Contact is >= date of last contact
		IntCode newContactType = contactType4(newContact.getContactTypeIntValue());

		// "verifyDate" is read from the new contact's type, not the last one. Equal times pass,
		// and only a strictly older date is rejected. Without a last contact nothing is compared.
		if (lastContact != null && newContactType.getAttrValBool("verifyDate", false) && newContact.getDate()
				.getTime() < lastContact.getDate().getTime())
			throw new SException(SExceptionInfoDtoTrs.NewContactDateIsOlderThanAlreadyStoredContact,
					"newContact: " + newContact.getDate() + ", oldContact: " + lastContact,
					"TRSDatabaseAccess.handleSubsequentContactType");

		// The handling text goes through Enum.valueOf, so it must match a SubsequentTypeHandling
		// constant name exactly, case included. Any other text throws IllegalArgumentException
		// rather than SException, and renaming a constant breaks configurations that use the old
		// name.
		if (ciSubsequentTypeHandling != null) {
			// the CI configuration of the old contact type defines the handling for subsequent contacts depending on their contact type
			SubsequentTypeHandling usedHandling = SubsequentTypeHandling
					.valueOf(ciSubsequentTypeHandling.getAttrVal("defaultHandling", SubsequentTypeHandling.store.toString()));

			// check if there is a specific handle subsequent type handling configuration for the new contact type
			CodeItem subsequentHandlingForNewTypeCi = null;
			try {
				subsequentHandlingForNewTypeCi = ciSubsequentTypeHandling.getCI(newContactType.stringValue());
			}
			catch (CodeSystemException e) {
				throw new SException(SExceptionInfoDtoTrs.ProblemsAccessingSubsequentTypeHandlingCI, e.getMessage(),
						"TRSDatabaseAccess.handleSubsequentContactType");
			}

			// check if for the new contact a specific subsequent type configuration is available
			if (subsequentHandlingForNewTypeCi != null) {
				// A per-type entry without a "handling" attribute keeps the default handling
				// chosen above.
				usedHandling = SubsequentTypeHandling
						.valueOf(subsequentHandlingForNewTypeCi.getAttrVal("handling", usedHandling.toString()));
			}

			// now check the usedHandling
			if (SubsequentTypeHandling.error == usedHandling) {
				c.stl().notice(
						"Not allowed to store contact of type '" + newContactType
								.stringValue() + "' subsequently to type of: " + lastContactType.stringValue());
				SExceptionInfo usedInfo = SExceptionInfoDtoTrs.NotAllowedToStoreSubsequentTypeOfContact;
				if (subsequentHandlingForNewTypeCi != null) {
					// An "errorText" attribute replaces the message of
					// NotAllowedToStoreSubsequentTypeOfContact, while level, prefix and the other
					// flags are copied from it.
					String errTxt = subsequentHandlingForNewTypeCi.getAttrVal("errorText", null);
					if (errTxt != null) usedInfo = new SExceptionInfo(usedInfo.getLevel(), errTxt, usedInfo.getPrefix(),
							usedInfo.codeOnly(),
							usedInfo.getClientServer(),
							usedInfo.getExternReturnable(),
							usedInfo.getProtocolSpecificError(),
							false);
				}
				throw new InternalExternalException(
						new SException(usedInfo,
								"storedType: " + lastContactType.stringValue() + ", newType: "
										+ newContactType.stringValue(), "TRSDatabaseAccess.handleSubsequentContactType"),
						SExceptionInfoWST.WST_InvalidRequest);
			} // IGNORE
			else if (SubsequentTypeHandling.ignore == usedHandling) {
				c.stl().notice("Do NOT store contact of type '" + newContactType
						.stringValue() + "' subsequently to type of: " + lastContactType.stringValue() + ", ignore this contact");

				String msg = "ignore "
						+ newContactType.getDisplay()
						+ " after '"
						+ (lastContactType == null ? null : lastContactType.getDisplay());

				c.stl().notice(msg);

				return false;
			} // store the new contact as STATE_IGNORED
			else if (SubsequentTypeHandling.storeIgnored == usedHandling) {
				c.stl().info("Do store contact of type '" + newContactType
						.stringValue() + "' subsequently to type of '" + lastContactType
								.stringValue() + "' as STATE_IGNORED contact");
				newContact.setState(STATE_IGNORED.intValue());
			} // store the new contact as STATE_INACTIVE
			else if (SubsequentTypeHandling.inactive == usedHandling) {
				c.stl().info("Do store contact of type '" + newContactType
						.stringValue() + "' subsequently to type of '" + lastContactType
								.stringValue() + "' as STATE_INACTIVE contact");
				newContact.setState(STATE_INACTIVE.intValue());
			} // store: keep the new contact as STATE_ACTIVE
			else if (SubsequentTypeHandling.store != usedHandling)
				throw new SException(SExceptionInfoDtoTrs.UnknownSubsequentContactTypeHandling, usedHandling + "",
						"TRSDatabaseAccess.handleSubsequentContactType");
			else
				c.stl().debug("Do store contact of type '" + newContactType
						.stringValue() + "' subsequently to type of '" + lastContactType.stringValue() + "' as STATE_ACTIVE contact");
		}
		else {
			c.stl().trace(
					"NO " + CFG_TAG_SUBSEQUENT_TYPE_HANDLING + " configuration found for last contact type: " + lastContactType
							.stringValue() + ", normally store new contact");
		}

		// all checks passed
		return true;
	}

	/**
	 * Inserts the given treatment relation into the database.<br>
	 * The dto must have an initialized PK<br>
	 * <br>
	 * Attention:<br>
	 * Does not handle last known contact or state<br>
	 *
	 * @param dto
	 * @return the modified rows
	 * @throws SException
	 */
	public int insert(TRSDto dto) throws SException {
		if (c.stl().shouldLog().trace()) {
			if (dto != null) c.stl().trace(new STLContentDto(dto, "insert contact DTO"));
			else c.stl().trace(new STLContentString("DTO is null", "insert contact DTO"));
		}

		// The connection is opened here only if the caller has none open, and is closed in finally
		// only then. This lets several calls share a connection the caller already holds.
		boolean needHandleTransaction = false;
		if (!c.connectionOpen()) {
			needHandleTransaction = true;
			c.open();
		}

		checkDtoAndPk(dto);

		// An SException passes through unchanged, and any other exception is wrapped as
		// ErrorInsertingTreatmentRelation.
		try {
			return c.insert(dto, handle);
		}
		catch (SException e) {
			throw e;
		}
		catch (Exception e) {
			throw new SException(SExceptionInfoDtoTrs.ErrorInsertingTreatmentRelation, e.getMessage(),
					"TRSDatabaseAccess.insert", e);
		}
		finally {
			if (needHandleTransaction) c.close();
		}
	}

	/**
	 * Removes the given TR from the database.<br>
	 *
	 * @param dto
	 * @return the modified rows
	 * @throws SException
	 */
	public int delete(TRSDto dto) throws SException {
		if (c.stl().shouldLog().trace()) {
			if (dto != null) c.stl().trace(new STLContentDto(dto, "delete contact DTO"));
			else c.stl().trace(new STLContentString("DTO is null", "delete contact DTO"));
		}

		boolean needHandleTransaction = false;
		if (!c.connectionOpen()) {
			needHandleTransaction = true;
			c.open();
		}

		checkDtoAndPk(dto);

		// Deletion goes by PK only, and the count of removed rows is returned to the caller.
		try {
			return c.deleteWithPk(dto, handle);
		}
		catch (SException e) {
			throw e;
		}
		catch (Exception e) {
			throw new SException(SExceptionInfoDtoTrs.ErrorDeletingTreatmentRelation, e.getMessage(),
					"TRSDatabaseAccess.delete", e);
		}
		finally {
			if (needHandleTransaction) c.close();
		}
	}

	/**
	 * Updates the given TR in the database.<br>
	 *
	 * @param dto
	 * @return the modified rows
	 * @throws SException
	 */
	public int update(TRSDto dto) throws SException {
		if (c.stl().shouldLog().trace()) {
			if (dto != null) c.stl().trace(new STLContentDto(dto, "update contact DTO"));
			else c.stl().trace(new STLContentString("DTO is null", "update contact DTO"));
		}

		boolean needHandleTransaction = false;
		if (!c.connectionOpen()) {
			needHandleTransaction = true;
			c.open();
		}

		checkDtoAndPk(dto);

		// The update goes by PK and writes the whole DTO, including any state set by the caller.
		try {
			return c.updateWithPk(dto, handle);
		}
		catch (SException e) {
			throw e;
		}
		catch (Exception e) {
			throw new SException(SExceptionInfoDtoTrs.ErrorUpdatingTreatmentRelation, e.getMessage(),
					"TRSDatabaseAccess.update", e);
		}
		finally {
			if (needHandleTransaction) c.close();
		}
	}

	/**
	 * Delivers the last valid treatment relation for the given provider and patient from the database.<br>
	 * Throws an SException if none is available (errorIfNotFound set to true)<br>
	 *
	 * @param providerID the treating provider's id<br>
	 * @param patientID  the treated patient's id<br>
	 * @return the valid patient relation<br>
	 * @throws SException
	 */
	public TRSDto getLastValidContact(String providerID, String patientID) throws SException {
		return getLastValidContact(providerID, patientID, true);
	}

	/**
	 * Delivers the last valid treatment relation for the given provider and patient from the database.<br>
	 * <code>null</code> if none is available and errorIfNotFound is false.<br>
	 * <br>
	 *
	 * @param providerID the treating provider's id<br>
	 * @param patientID  the treated patient's id<br>
	 * @return the valid patient relation or <code>null</code> if none is available<br>
	 * @throws SException
	 */
	public TRSDto getLastValidContact(String providerID, String patientID, boolean errorIfNotFound) throws SException {
		return fetchLastContactWithState(providerID, patientID, STATE_ACTIVE, null, errorIfNotFound, "lastValid");
	}

	/**
	 * Returns the list of all contacts without filter for the given patient (no filter for the state)<br>
	 * <br>
	 * Attention<br>
	 * No specific filter - all TRs of the patient are returned (valid, invalid etc)<br>
	 */
	public ArrayList<TRSDto> getContactListForPatient(String patientID) throws SException {
		return getContactListForPatient(patientID, null, null, null);
	}

	
	
	/**
	 * Returns the list of all contacts without filter for the given case (no filter for the state)<br>
	 */
	public ArrayList<TRSDto> getContactListForCase(String caseID) throws SException {

		c.stl().startPart(getClass(), "getContactListForCase");
		
		boolean needHandleTransaction = false;
		try {
			if (!c.connectionOpen()) {
				needHandleTransaction = true;
				c.open();
			}

			Filter f = new Filter(c.dsService(), c.stl());
			// This reuses the patient list query, filtered only by case ID. No patient is required
			// and the state is not filtered.
			f.sqlIdent(DTOSQLQueryIdent.SQL_KBS_LIST_CONTACT_FOR_PATIENTS);

			FilterElement fe = f.createFetchResultAndRelation(handle);				
			// case ID
			fe.createANDFilterGroup(new FilterValue(9, "=", caseID));
			
			// execute
			try {
				ArrayList<TRSDto> dtos = new DtoSqlFetcher(c, f).all();
				c.stl().debug("received '" + dtos.size() + "' treatment relation contacts for caseID: " + caseID);
				return dtos;
			}
			catch (Exception e) {
				throw new SException(SExceptionInfoDtoTrs.ErrorSearchingTreatmentRelation, e.getMessage(),
						"TRSDatabaseAccess.getContactListForPatient",
						e);
			}
		}
		finally {
			if (needHandleTransaction) c.close();
			c.stl().stopActPart();
		}
	}


	/**
	 * Returns the list of all contacts without filter for the given forward ID (no filter for the state)<br>
	 */
	public ArrayList<TRSDto> getContactListForForwardID(String forwardID) throws SException {
		c.stl().startPart(getClass(), "getContactListForForwardID");
		
		boolean needHandleTransaction = false;
		try {
			if (!c.connectionOpen()) {
				needHandleTransaction = true;
				c.open();
			}

			Filter f = new Filter(c.dsService(), c.stl());
			// This reuses the patient list query, filtered only by forward ID. The state is not
			// filtered.
			f.sqlIdent(DTOSQLQueryIdent.SQL_KBS_LIST_CONTACT_FOR_PATIENTS);

			FilterElement fe = f.createFetchResultAndRelation(handle);				
			// forward ID
			fe.createANDFilterGroup(new FilterValue(10, "=", forwardID));			
			// execute
			try {
				ArrayList<TRSDto> dtos = new DtoSqlFetcher(c, f).all();
				c.stl().debug("received '" + dtos.size() + "' treatment relation contacts for forwardID: " + forwardID);
				return dtos;
			}
			catch (Exception e) {
				throw new SException(SExceptionInfoDtoTrs.ErrorSearchingTreatmentRelation, e.getMessage(),
						"TRSDatabaseAccess.getContactListForForwardID",
						e);
			}
		}
		finally {
			if (needHandleTransaction) c.close();
			c.stl().stopActPart();
		}
	}

	
	/**
	 * Returns the list of all contacts for the given patient FILTERED by the given provider or contactType or caseID (no filter for the state)<br>
	 * <br>
	 *
	 * @param patientID   the id of the patient<br>
	 * @param provider    the treating provider to filter by<br>
	 * @param contactType the contact type to filter by<br>
	 * @param caseID      the case to filter by<br>
	 * @return the list of contacts of the given patient<br>
	 * @throws SException
	 */
	public ArrayList<TRSDto> getContactListForPatient(String patientID, String provider, String contactType, String caseID) throws SException {
		c.stl().startPart(getClass(), "getContactListForPatient");

		boolean needHandleTransaction = false;
		try {
			if (c.stl().shouldLog().info()) c.stl().info("query contact list for patient: " + patientID);

			// The patient is checked before the connection is opened, so a missing patient never
			// opens one.
			if (SUtil.nullOrEmpty(patientID))
				throw new SException(SExceptionInfoDtoTrs.PatientIdentifierIsNull, "TRSDatabaseAccess.getContactListForPatient");
			if (!c.connectionOpen()) {
				needHandleTransaction = true;
				c.open();
			}

			Filter f = new Filter(c.dsService(), c.stl());
			f.sqlIdent(DTOSQLQueryIdent.SQL_KBS_LIST_CONTACT_FOR_PATIENTS);

			FilterElement fe = f.createFetchResultAndRelation(handle);
			// patient PK
			FilterGroup fq = fe.createANDFilterGroup(new FilterValue(2, "=", patientID));
			// provider
			if (provider != null) fq.setANDValue(new FilterValue(1, "=", provider));

			// contact type
			if (contactType != null) fq.setANDValue(new FilterValue(4, "=", contactType4(contactType).intValue()));
			
			// caseID
			if (caseID != null) fq.setANDValue(new FilterValue(9, "=", caseID));
			
			// execute
			try {
				ArrayList<TRSDto> dtos = new DtoSqlFetcher(c, f).all();
				c.stl().debug("received '" + dtos.size() + "' treatment relation contacts for patient");
				return dtos;
			}
			catch (Exception e) {
				throw new SException(SExceptionInfoDtoTrs.ErrorSearchingTreatmentRelation, e.getMessage(),
						"TRSDatabaseAccess.getContactListForPatient",
						e);
			}
		}
		finally {
			if (needHandleTransaction) c.close();
			c.stl().stopActPart();
		}
	}

	/**
	 * Returns the contacts of the given patient at the given provider (GDA), sorted by contact date<br>
	 * (ascending when isASC, else the newest first); all contacts when all is set, else only the active ones.<br>
	 * At most maxContacts + 1 contacts are fetched, so a caller sees when there are more than maxContacts.<br>
	 */
	public ArrayList<TRSDto> getContactListForGDA(String patientID, String providerID, boolean all, int maxContacts, boolean isASC) throws SException {
		c.stl().startPart(getClass(), "getContactListForGDA");

		boolean needHandleTransaction = false;
		try {
			if (SUtil.nullOrEmpty(patientID))
				throw new SException(SExceptionInfoDtoTrs.PatientIdentifierIsNull, "TRSDatabaseAccess.getContactListForGDA");
			if (SUtil.nullOrEmpty(providerID))
				throw new SException(SExceptionInfoDtoTrs.ProviderIdentifierIsNull, "TRSDatabaseAccess.getContactListForGDA");
			if (!c.connectionOpen()) {
				needHandleTransaction = true;
				c.open();
			}

			Filter f = new Filter(c.dsService(), c.stl());
			f.sqlIdent(DTOSQLQueryIdent.SQL_KBS_LIST_CONTACT_FOR_PATIENTS);
			f.setStopJdbcRow(maxContacts + 1);

			FilterElement fe = f.createFetchResultAndRelation(handle);
			// patient + provider
			FilterGroup fq = fe.createANDFilterGroup(new FilterValue(2, "=", patientID));
			fq.setANDValue(new FilterValue(1, "=", providerID));
			// only the active contact
			if (!all) fq.setANDValue(new FilterValue(6, "=", STATE_ACTIVE.intValue()));

			try {
				ArrayList<TRSDto> dtos = new DtoSqlFetcher(c, f).all();
				Collections.sort(dtos, new DtoSorter(3, !isASC));
				c.stl().debug("received '" + dtos.size() + "' treatment relation contacts for patient and provider " + providerID);
				return dtos;
			}
			catch (Exception e) {
				throw new SException(SExceptionInfoDtoTrs.ErrorSearchingTreatmentRelation, e.getMessage(),
						"TRSDatabaseAccess.getContactListForGDA",
						e);
			}
		}
		finally {
			if (needHandleTransaction) c.close();
			c.stl().stopActPart();
		}
	}

	/**
	 * Delegates the last valid Treatment relation of the given provider to the new provider.<br>
	 * The method searches the last valid TR of the given provider.<br>
	 * If the type of this entry has delegateable=false an SException is thrown<br>
	 * If the type of this entry has resetDateOnDelegate=true the date of the new TR is set to NOW<br>
	 * The old TRSID is saved in the new one as delegator PK<br>
	 * <br>
	 *
	 * @param providerID     the id of the delegating provider<br>
	 * @param patientID      the id of the delegated patient<br>
	 * @param newProviderID  the new handling provider<br>
	 * @param newContactType the new contact type
	 * @return the new Contact with the new TR-ID<br>
	 */
	public TRSDto delegateLastContactOfProvider(String providerID, String patientID, String newProviderID, String newContactType)
			throws SException {
		c.stl().startPart(getClass(), "delegateLastContactOfProvider");
		boolean debugEnabled = c.stl().shouldLog().debug();
		try {
			if (SUtil.nullOrEmpty(newProviderID))
				throw new SException(SExceptionInfoDtoTrs.ProviderIdentifierToDelegateIsNull, "TRSDatabaseAccess.delegateLastContactOfProvider");

			// 1. search last active contact
			c.stl().info("search last valid contact of provider and patient for delegation to new provider");
			// errorIfNotFound is true, so delegating without an ACTIVE contact of the delegating
			// provider throws instead of returning null.
			TRSDto lastContact = fetchLastContactWithState(providerID, patientID, STATE_ACTIVE, null, true, "delegator");

			IntCode typeCode = contactType4(lastContact.getContactType().intValue());

			// 2. check delegatable flag, if the last contact is not delegatable, finish and stop delegation
			if (!typeCode.getAttrValBool("delegateable", true)) {
				c.stl().notice("The contact type: " + typeCode.stringValue() + " is not configured to be delegatable");
				throw new SException(SExceptionInfoDtoTrs.NOTDelegateableContactType, "TRSDatabaseAccess.delegateLastContactOfProvider");
			}

			if (debugEnabled) c.stl().debug("the contact type: " + typeCode.stringValue() + ", is delegateable");

			// 3. set the new date time to NOW - if flag is set
			if (typeCode.getAttrValBool("resetDateOnDelegate", false)) {
				Date newDate = new Date();
				if (debugEnabled)
					c.stl().debug("Reset contact date for delegated contact type: " + typeCode.stringValue() + "from: " + lastContact.getDate() + ", to: " + newDate);
				lastContact.setDate(newDate);
			}
			else {
				if (debugEnabled)
					c.stl().debug("Do NOT reset contact date for delegated contact type: " + typeCode.stringValue() + ", use date: " + lastContact.getDate());
			}

			// 4. set the new type
			if (newContactType != null) {
				IntCode newTypeCode = contactType4(newContactType);
				if (debugEnabled)
					c.stl().debug("Switch contact type from " + typeCode.toStringAndIntValue() + " to " + newTypeCode.toStringAndIntValue());
				lastContact.setContactType(newTypeCode.intValue());
			}


			// The fetched DTO object itself becomes the new contact. Its PK, provider and possibly
			// its date and type are overwritten, and the original PK survives only as delegator
			// PK. The delegating provider's stored row is not changed here.
			String orgTrID = lastContact.getPk();
			// 5. generate new PK
			try {
				lastContact.setPk(pkIDGen.generate());
			}
			catch (IDGeneratorException e) {
				throw new SException(SExceptionInfoDtoTrs.IDGenerationFailed, e.getMessage(),
						"TRSDatabaseAccess.delegateLastContactOfProvider", e);
			}
			lastContact.setDelegatorProvider(providerID);
			lastContact.setProviderID(newProviderID);
			lastContact.setDelegatorPk(orgTrID);

			if (debugEnabled)
				c.stl().debug("set new TRS ID '" + lastContact.getPk() + "', old ID is the delegatorID '" + lastContact.getDelegatorPk() + "', newProvider '" + lastContact
						.getProviderID() + "', old delegator provider: " + lastContact.getDelegatorProvider());
			// 6. insert the new contact
			c.stl().info("insert the new delegated contact: " + lastContact.getPk());
			// insertNewContact looks up the last active contact of newProviderID, because the
			// provider was already switched above. Any last-contact handling therefore hits the
			// receiving provider, never the delegating one. Duplicates are allowed on this path.
			insertNewContact(lastContact, "delegated");

			// 7. return new contact - with new ID and the old ID as delegator ID
			return lastContact;
		}
		finally {
			c.stl().stopActPart();
		}
	}


	/**
	 * Invalidates the TR represented by the given TRS-ID.<br>
	 * <br>
	 * - if providerUpdating is set, it must match the stored provider<br>
	 * - if allowedTypesToInvalidate is set, only contacts with these states are invalidated<br>
	 * - a STATE_INACTIVE contact may be reactivated<br>
	 * <br>
	 *
	 * @param id                         the id generated by TRS-Store
	 * @param providerUpdating
	 * @param ignoreNotExistingContact
	 * @param invalidateDeligatedContact
	 * @param allowedTypesToInvalidate   state list representing for which contact states the invalidation is allowed
	 * @throws SException
	 */
	public void invalidateContact(String id, String providerUpdating, boolean ignoreNotExistingContact,
			boolean invalidateDeligatedContact, CodeObject allowedTypesToInvalidate) throws SException {

		boolean debugEnabled = c.stl().shouldLog().debug();
		
		if (debugEnabled) c.stl().debug("invalidateContact with ID '" + id + "' start to search contact in database");
		
		if (id == null || id.trim().length() == 0) {
			throw new SException(SExceptionInfoDtoTrs.TRSIDIsNull, "TRSDatabaseAccess");
		}

		// find contact "by ID"
		Filter f = new Filter(c.dsService(), c.stl());
		f.sqlIdent(DTOSQLQueryIdent.SQL_KBS_GET_CONTACT_WITH_PK);

		FilterElement fe = f.createFetchResultAndRelation(handle);
		fe.createANDFilterGroup(new FilterValue(0, "=", id));

		ArrayList<TRSDto> contacts;
		try {
			contacts = new DtoSqlFetcher(c, f).all();
		}
		catch (Exception e) {
			throw new SException(SExceptionInfoDtoTrs.ErrorWhileSearchingContacts, e.getMessage(),
					"TRSDatabaseAccess.invalidateContact", e);
		}

		// An unknown ID is an invalid request unless ignoreNotExistingContact is set, in which
		// case the call returns quietly. More than one row for one ID is an internal error.
		if (contacts.size() < 1) {
			if (ignoreNotExistingContact) {
				c.stl().info("contact with ID '" + id + "' not found and ignoreNotExistingContact is TRUE");
				return;
			}
			throw new InternalExternalException(
					new SException(SExceptionInfoDtoTrs.NOContactFoundToUpdateWithID, id, "TRSDatabaseAccess.invalidateContact"),
					SExceptionInfoWST.WST_InvalidRequest);
		}
		if (contacts.size() > 1)
			throw new SException(SExceptionInfoDtoTrs.MultipleContactsFoundWithID, id + " while invalidateContact",
					"TRSDatabaseAccess.invalidateContact");

		TRSDto dto = contacts.get(0);

		// A null providerUpdating skips the ownership check, so any provider may invalidate the
		// contact.
		if (providerUpdating != null) {
			if (!dto.getProviderID().equals(providerUpdating))
				throw new InternalExternalException(new SException(SExceptionInfoDtoTrs.UpdatingProviderDoesNotMatchStoredProvider,
						"providerUpdating:" + providerUpdating + ", storedProvider:" + dto
								.getProviderID(), "TRSDatabaseAccess.invalidateContact"), SExceptionInfoWST.WST_InvalidRequest);
			else if (debugEnabled) c.stl().debug("stored provider equals updating provider '" + dto.getProviderID() + "'");

		}
		else {
			if (debugEnabled) c.stl().debug("checkProvider is false - do not check if stored provider equals updating provider - accept invalidate from foreign provider");
		}
			
		// The comparison uses the state's string value as registered in STATES. The stored state
		// must be a registered state, or state4 throws before the check is made.
		if (allowedTypesToInvalidate != null) {
			String state = state4(dto.getState().intValue()).stringValue();
			c.stl().debug("allowedTypesToInvalidate are NOT null - check if contact to invlidate has allowed state to invalidate - contact state is: " + state);
			try {
				if (allowedTypesToInvalidate.ciExists(state)) {				
					if (debugEnabled) c.stl().debug("the contact of state: " + state + ", is allowed to be canceled");
				}
				else {
					throw new InternalExternalException(new SException(SExceptionInfoDtoTrs.NotAllowedContactTypeToInvalidate,
							"ContactState: " + state,
							"TRSDatabaseAccess.invalidateContact"),
							SExceptionInfoWST.WST_InvalidRequest);
				}
			}
			catch (CodeSystemException e) {
				throw new SException(SExceptionInfoDtoTrs.ProblemsAccessingSubsequentTypeHandlingCI, e.getMessage(),
						"TRSDatabaseAccess.invalidateContact");
			}			
		}
		else {
			if (debugEnabled) c.stl().debug("allowedTypesToInvalidate are null - all types of contacts are allowed to be invalidated");
		}
		
		
		if (debugEnabled) c.stl().debug("found contact with ID '" + id + "' start to check if last inactive needs to be reactivated");
		// This must run while dto still holds its stored state. After the next lines set
		// STATE_INVALIDATED, the ACTIVE test inside would never match.
		checkReactivationOfLastInactive(dto);

		// set the state to invalidated / cancelled
		c.stl().info("update the state of the contact to STATE_INVALIDATED for contact '" + dto.getPk() + "'");
		dto.setState(STATE_INVALIDATED.intValue());
		update(dto);
		
		// Delegated contacts are found by delegator PK and invalidated recursively, so the whole
		// chain started from this contact is invalidated depth first.
		if (invalidateDeligatedContact) {
			c.stl().debug("invalidate deligated contacts with ID '" + id + "'");
			invalidateDelegatedContacts(dto.getPk());
		}
		else  {
			if (debugEnabled) c.stl().debug("invalidateDelegatedContacts is false - do not invalidate hierarchically the delegated contacts");
		}

	}

	/**
	 * Checks if a STATE_INACTIVE ("old") contact is in the database.<br>
	 * If so, and the contact to invalidate is ACTIVE, this "older" contact becomes
	 * ACTIVE again.<br>
	 * <br>
	 *
	 * @param contactToInvalidate
	 * @throws SException
	 */
	private void checkReactivationOfLastInactive(TRSDto contactToInvalidate) throws SException {
		// if contact (only if contact is STATE_ACTIVE) to invalidate is the last active contact
		// - switch back the last oldContact to STATE_ACTIVE
		if (contactToInvalidate.getStateIntValue() == STATE_ACTIVE.intValue()) {
			c.stl().debug("Contact to invaldiate has STATE_ACTIVE - check if this contact is the actual active contact");
			// Reactivation happens only under SET_TO_INACTIVE, the only mode that leaves older
			// contacts as STATE_INACTIVE. In the other modes the previous contact was deleted or
			// is still active. Only the most recent STATE_INACTIVE contact of the same provider
			// and patient is switched back.
			if (lastActiveContactHandling == LastActiveContactHandling.SET_TO_INACTIVE) {
				c.stl().debug("Contact to invaldiate is the actual active contact - try to reactivate last STATE_INACTIVE contact");
				TRSDto lastInactiveContact = fetchLastContactWithState(contactToInvalidate.getProviderID(), contactToInvalidate.getPatientID(), STATE_INACTIVE, null, false, "reactivateLastInactive");
				if (lastInactiveContact != null) {
					c.stl().info("reactivate STATE_INACTIVE contact: " + lastInactiveContact.getPk());
					lastInactiveContact.setState(STATE_ACTIVE.intValue());
					update(lastInactiveContact);
				}
				else {
					c.stl().debug("NO last STATE_INACTIVE contact found - nothing to reactivate");
				}
			}
		}
		else {
			c.stl().debug("Contact to invaldiate is not in STATE_ACTIVE - no need to reactivate last STATE_INACTIVE contact");
		}
	}

	/**
	 * Returns the last contact with the given state for the given provider and patient or NULL<br>
	 * in the case no last item was found<br>
	 *
	 * @param providerID
	 * @param patientID
	 * @param state
	 * @param fwState
	 * @param errorIfNotFound
	 * @param ident
	 * @return the last contact item<br>
	 * @throws SException
	 */
	public TRSDto fetchLastContactWithState(String providerID, String patientID, IntStringKey state, IntStringKey fwState, boolean errorIfNotFound, String ident)
			throws SException {
		if (c.stl().shouldLog().info())
			c.stl().info("query for last valid TR of provider: " + providerID + ", and patient: " + patientID + ", ident: " + ident);
		if (SUtil.nullOrEmpty(providerID))
			throw new SException(SExceptionInfoDtoTrs.ProviderIdentifierIsNull, "TRSDatabaseAccess.fetchLastContactWithState");
		if (SUtil.nullOrEmpty(patientID))
			throw new SException(SExceptionInfoDtoTrs.PatientIdentifierIsNull, "TRSDatabaseAccess.fetchLastContactWithState");

		c.stl().startPart(getClass(), "fetchLastContactWithState." + ident);
		boolean needHandleTransaction = false;
		try {
			Filter f = new Filter(c.dsService(), c.stl());
			f.sqlIdent(DTOSQLQueryIdent.SQL_KBS_GET_LAST_CONTACT_FOR_STATE);

			// The numbers are field positions shared by all filters in this class: 0 PK, 1
			// provider, 2 patient, 3 date, 4 contact type, 6 state, 8 delegator PK, 9 case ID, 10
			// forward ID.
			FilterElement fe = f.createFetchResultAndRelation(handle);

			// provider PK + patient PK
			FilterGroup fq = fe.createANDFilterGroup(new FilterValue(1, "=", providerID));
			fq.setANDValue(new FilterValue(2, "=", patientID));

			// valid state
			if (state != null) fq.setANDValue(new FilterValue(6, "=", state.intValue()));
			// state and fwState can both be given, and then both must match. With both null, every
			// contact of the provider and patient qualifies.
			if (fwState != null) fq.setANDValue(new FilterValue(12, "=", fwState.intValue()));

			// The connection is opened only when the caller has none open, and closed in finally
			// only in that case.
			if (!c.connectionOpen()) {
				needHandleTransaction = true;
				c.open();
			}

			// call
			ArrayList<TRSDto> dtos;
			try {
				dtos = new DtoSqlFetcher(c, f).all();
			}
			catch (Exception e) {
				if (e instanceof SException)
					throw (SException) e;
				throw new SException(SExceptionInfoDtoTrs.ErrorSearchingTreatmentRelation, e.getMessage(),
						"TRSDatabaseAccess.fetchLastContactWithState",
						e);
			}

			c.stl().info("found '" + dtos.size() + "' treatment relation contacts for provider and patient with state " + (state != null ? state
					.stringValue() : fwState != null? fwState.stringValue() : null));

			// check result
			if (dtos.size() == 0) {
				if (errorIfNotFound) throw new SException(SExceptionInfoDtoTrs.NOTreatmentRelationFoundForProviderAndPatient,
						"providerID: " + providerID + ", patientID: " + patientID,
						"TRSDatabaseAccess.getLastValidTR");
				else return null;
			}

			// get last TR item - from TR list - assure this is the last valid TR
			TRSDto dto = null;
			if (dtos.size() == 1) dto = dtos.get(0);
			else {
				// With several matches, the list is sorted on field 3, the contact date, and the
				// first entry is taken as the last contact. A single match skips the sort.
				Collections.sort(dtos, new DtoSorter(3, true));
				dto = dtos.get(0);
			}
			// log
			if (c.stl().shouldLog().trace()) {
				c.stl().trace("Last TR of provider and patient with state '" + (state != null ? state
						.stringValue() : fwState != null? fwState.stringValue() : null) + "' is:");
				c.stl().trace(new STLContentDto(dto, "ActActive contact DTO"));
			}
			// The PK of the returned contact is added to the log's index IDs.
			c.stl().addIndexIDs(dto.getPk());
			return dto;
		}
		finally {
			if (needHandleTransaction) c.close();
			c.stl().stopActPart();
		}
	}
	
	
	
	/**
	 * Returns the duplicate contact on the time for the given provider and patient or NULL<br>
	 * in the case no given time was found<br>
	 *
	 * @return the duplicate contact<br>
	 * @throws SException
	 */
	public TRSDto fetchDuplicateContact(String providerID, String patientID, boolean errorIfNotFound, Date date, Integer type)
			throws SException {
		if (c.stl().shouldLog().info())
			c.stl().info("query for existing TR of provider: " + providerID + ", and patient: " + patientID);
		if (SUtil.nullOrEmpty(providerID))
			throw new SException(SExceptionInfoDtoTrs.ProviderIdentifierIsNull, "TRSDatabaseAccess.fetchLastContactWithState");
		if (SUtil.nullOrEmpty(patientID))
			throw new SException(SExceptionInfoDtoTrs.PatientIdentifierIsNull, "TRSDatabaseAccess.fetchLastContactWithState");

		boolean needHandleTransaction = false;
		try {
			Filter f = new Filter(c.dsService(), c.stl());
			f.sqlIdent(DTOSQLQueryIdent.SQL_KBS_GET_LAST_CONTACT_FOR_STATE);

			FilterElement fe = f.createFetchResultAndRelation(handle);

			// provider PK + patient PK
			FilterGroup fq = fe.createANDFilterGroup(new FilterValue(1, "=", providerID));
			fq.setANDValue(new FilterValue(2, "=", patientID));

			// search time
			fq.setANDValue(new FilterValue(3, "=", date));
			
			// search type
			fq.setANDValue(new FilterValue(4, "=", type));
			
			// state ACTIVE or INACTIVE
			FilterGroup fq2 = fe.createANDFilterGroup(new FilterValue(6, "=", STATE_ACTIVE.intValue()));
			fq2.setORValue(new FilterValue(6, "=", STATE_INACTIVE.intValue()));

			if (!c.connectionOpen()) {
				needHandleTransaction = true;
				c.open();
			}

			// call
			ArrayList<TRSDto> dtos;
			try {
				dtos = new DtoSqlFetcher(c, f).all();
			}
			catch (Exception e) {
				if (e instanceof SException)
					throw (SException) e;
				throw new SException(SExceptionInfoDtoTrs.ErrorSearchingTreatmentRelation, e.getMessage(),
						"TRSDatabaseAccess.fetchLastContactWithState",
						e);
			}

			c.stl().info("found '" + dtos.size() + "' treatment relation contacts for provider and patient");

			// check result
			if (dtos.size() == 0) {
				if (errorIfNotFound) throw new SException(SExceptionInfoDtoTrs.NOTreatmentRelationFoundForProviderAndPatient,
						"providerID: " + providerID + ", patientID: " + patientID,
						"TRSDatabaseAccess.getLastValidTR");
				else return null;
			}

			// get last TR item from the TR list
			TRSDto dto = null;
			if (dtos.size() == 1) dto = dtos.get(0);
			else {
				Collections.sort(dtos, new DtoSorter(3, true));
				dto = dtos.get(0);
			}
			// log
			if (c.stl().shouldLog().trace()) {
				c.stl().trace("Last TR of provider and patient");				
			}
			c.stl().addIndexIDs(dto.getPk());
			return dto;
		}
		finally {
			if (needHandleTransaction) c.close();
			c.stl().stopActPart();
		}
	}
	
	
	/**
	 * Returns the synchron contact on the time for the given provider and patient or NULL<br>
	 * in the case no given time was found<br>
	 *
	 * @return the synchron contact<br>
	 * @throws SException
	 */
	public TRSDto fetchSynchronContact(String providerID, String patientID, boolean errorIfNotFound, Date date)
			throws SException {
		if (c.stl().shouldLog().info())
			c.stl().info("query for last valid TR of provider: " + providerID + ", and patient: " + patientID);
		if (SUtil.nullOrEmpty(providerID))
			throw new SException(SExceptionInfoDtoTrs.ProviderIdentifierIsNull, "TRSDatabaseAccess.fetchLastContactWithState");
		if (SUtil.nullOrEmpty(patientID))
			throw new SException(SExceptionInfoDtoTrs.PatientIdentifierIsNull, "TRSDatabaseAccess.fetchLastContactWithState");

		boolean needHandleTransaction = false;
		try {
			Filter f = new Filter(c.dsService(), c.stl());
			f.sqlIdent(DTOSQLQueryIdent.SQL_KBS_GET_LAST_CONTACT_FOR_STATE);

			FilterElement fe = f.createFetchResultAndRelation(handle);

			// provider PK + patient PK + time
			FilterGroup fq = fe.createANDFilterGroup(new FilterValue(1, "=", providerID));
			fq.setANDValue(new FilterValue(2, "=", patientID));
			// Unlike the duplicate search there is no type or state filter here, so a contact of
			// any type and any state on the same date is returned.
			fq.setANDValue(new FilterValue(3, "=", date));					


			if (!c.connectionOpen()) {
				needHandleTransaction = true;
				c.open();
			}

			// call
			ArrayList<TRSDto> dtos;
			try {
				dtos = new DtoSqlFetcher(c, f).all();
			}
			catch (Exception e) {
				if (e instanceof SException)
					throw (SException) e;
				throw new SException(SExceptionInfoDtoTrs.ErrorSearchingTreatmentRelation, e.getMessage(),
						"TRSDatabaseAccess.fetchLastContactWithState",
						e);
			}

			c.stl().info("found '" + dtos.size() + "' treatment relation contacts for provider and patient");

			// check result
			if (dtos.size() == 0) {
				if (errorIfNotFound) throw new SException(SExceptionInfoDtoTrs.NOTreatmentRelationFoundForProviderAndPatient,
						"providerID: " + providerID + ", patientID: " + patientID,
						"TRSDatabaseAccess.getLastValidTR");
				else return null;
			}

			// get last TR item from the TR list
			TRSDto dto = null;
			if (dtos.size() == 1) dto = dtos.get(0);
			else {
				Collections.sort(dtos, new DtoSorter(3, true));
				dto = dtos.get(0);
			}
			// log
			if (c.stl().shouldLog().trace()) {
				c.stl().trace("Last TR of provider and patient");				
			}
			c.stl().addIndexIDs(dto.getPk());
			return dto;
		}
		finally {
			if (needHandleTransaction) c.close();
			c.stl().stopActPart();
		}
	}

	/**
	 * Invalidates all delegated contacts that have been created from the TRS-ID<br>
	 * <br>
	 *
	 * @param id the given id
	 * @throws SException
	 */
	private void invalidateDelegatedContacts(String id) throws SException {
		// try to find contact "by delegator id"
		Filter f = new Filter(c.dsService(), c.stl());
		f.sqlIdent(DTOSQLQueryIdent.SQL_KBS_GET_DELEGATED_CONTACTS_WITH_PK);

		FilterElement fe = f.createFetchResultAndRelation(handle);
		fe.createANDFilterGroup(new FilterValue(8, "=", id));

		ArrayList<TRSDto> delegatedContacts;
		try {
			delegatedContacts = new DtoSqlFetcher(c, f).all();
		}
		catch (Exception e) {
			throw new SException(SExceptionInfoDtoTrs.ErrorWhileSearchingDelegatedContacts, e.getMessage(),
					"TRSDatabaseAccess.invalidateDelegatedContacts", e);
		}
		c.stl().debug("Found '" + delegatedContacts.size() + "' deligated contacts  with ID '" + id + "' to invalidate");

		// Each delegate gets the same reactivation check as the root contact and must update
		// exactly one row. The recursion then follows that delegate's own delegates.
		for (TRSDto dto : delegatedContacts) {
			checkReactivationOfLastInactive(dto);
			
			dto.setState(STATE_INVALIDATED.intValue());
			int updated = update(dto);
			if (updated < 1) throw new SException(SExceptionInfoDtoTrs.NOContactFoundToUpdateWithID, dto
					.getPk(), "TRSDatabaseAccess.invalidateDelegatedContacts");
			if (updated > 1) throw new SException(SExceptionInfoDtoTrs.DBUpdateDidModifyMultipleRows,
					"while invalidateContact",
					"TRSDatabaseAccess.invalidateContact");
			invalidateDelegatedContacts(dto.getPk());
		}
	}

	public DtoConnect getConnection() {
		return c;
	}

	public DtoConnect connection() {
		return c;
	}

	private void checkDtoAndPk(TRSDto dto) throws SException {
		// A null DTO or null PK is rejected before any database call. An empty PK is not rejected.
		if (dto == null) throw new SException(SExceptionInfoDtoTrs.DTO_IS_NULL, "TRSDatabaseAccess");
		if (dto.getPk() == null) throw new SException(SExceptionInfoDtoTrs.PrimaryKeyIsNull, "for TRSDto in TRSDatabaseAccess");
		c.getConnect().getStl().addIndexIDs(dto.getPk());
	}
}
