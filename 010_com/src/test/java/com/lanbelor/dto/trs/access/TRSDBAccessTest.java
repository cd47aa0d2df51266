/*
 * Drives TRSDBAccess against the database of DtoTestDS, using code sets built in memory. TypeCode
 * and Types make small code sets: codes are found by their key, and an unknown key throws
 * CodeSystemException. The first test inserts two contacts of one random provider and patient and
 * expects the earlier one to turn inactive. It then invalidates the later one on an open
 * connection, expects the earlier one to be the last valid contact again, and deletes the rows.
 * The second test attaches a subsequentTypeHandling node to the visit type and checks both the
 * default handling and the handling for one named type.
 */
package com.lanbelor.dto.trs.access;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.IntCode;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.melvitro.dto.DtoTestDS;
import com.melvitro.dto.db.DtoConnect;

/**
 * Treatment relations in the local PostgreSQL database (cs/DtosBase.xml): their states and the
 * last contact of a provider and patient.
 */
class TRSDBAccessTest {

	/** A contact type / identification method: key is the number, value the name. */
	static class TypeCode extends CI implements IntCode {
		private static final long serialVersionUID = 1L;
		/**
		 * The numeric code, kept apart from the key string; for the "null" key it is 0.
		 */
		private final int i;

		TypeCode(int i, String key, String name) {
			this.i = i;
			setAttribute("key", key);
			setAttribute("value", name);
		}

		public int intValue() {
			return i;
		}

		/**
		 * Gives the value attribute (the name), not the key.
		 */
		public String stringValue() {
			return getValue();
		}

		public String toStringAndIntValue() {
			return getValue() + "(" + i + ")";
		}
	}

	static class Types extends com.lanbelor.codesystem.model.CI implements SchemeSet {
		final Map<String, TypeCode> codes = new HashMap<String, TypeCode>();

		/**
		 * A later code whose getKey equals an earlier one replaces it in the map.
		 */
		Types add(TypeCode c) {
			codes.put(c.getKey(), c);
			return this;
		}

		/**
		 * Unlike a plain map lookup, a missing key throws instead of giving null.
		 */
		public Code getCodeNN(String code) throws CodeSystemException {
			if (!codes.containsKey(code)) throw new CodeSystemException("no code " + code);
			return codes.get(code);
		}
	}

	// "null" is the type looked up when there is no last contact
	private static Types types() {
		return new Types().add(new TypeCode(1, "1", "visit")).add(new TypeCode(2, "2", "insurance")).add(new TypeCode(0, "null", "none"));
	}

	private static TRSDBAccess access(DtoConnect c, Types types) throws Exception {
		// The second code set holds only key "1", so each contact in these tests passes "1" as its
		// last argument.
		return new TRSDBAccess(c, null, types, new Types().add(new TypeCode(1, "1", "card")), TRSDBAccess.LastActiveContactHandling.SET_TO_INACTIVE);
	}

	@Test
	void newContactDeactivatesLastAndInvalidatingReactivatesIt() throws Exception {
		// service(true) starts the data source with its connection check, so this test needs the
		// database.
		DtoConnect c = new DtoConnect(DtoTestDS.service(true), DtoTestDS.stl());
		TRSDBAccess db = access(c, types());
		// Random ids keep rows left by earlier runs out of these lookups.
		String provider = "prov-" + UUID.randomUUID(), patient = "pat-" + UUID.randomUUID();

		TRSDto first = db.createNewDTOAndInsert(provider, patient, new Date(1700000000000L), "1", "1");
		// Timestamps 100 seconds apart make second the newer contact.
		TRSDto second = db.createNewDTOAndInsert(provider, patient, new Date(1700000100000L), "1", "1");
		assertEquals(TRSDBAccess.STATE_INACTIVE.intValue(), db.getContactListForPatient(patient).stream()
				.filter(d -> d.getPk().equals(first.getPk())).findFirst().get().getStateIntValue());

		TRSDBCheckLastContactAccess last = new TRSDBCheckLastContactAccess(c);
		assertEquals(second.getPk(), last.getLastValidContact(provider, patient).getPk());

		// invalidating runs on the caller's open connection
		c.open();
		try {
			db.invalidateContact(second.getPk(), provider, false, false, null);
		} finally {
			c.close();
		}
		assertEquals(first.getPk(), last.getLastValidContact(provider, patient).getPk(), "the inactive contact is active again");
		assertEquals("INVALIDATED", TRSDBAccess.state4(db.getContactListForPatient(patient, provider, "1", null).stream()
				.filter(d -> d.getPk().equals(second.getPk())).findFirst().get().getStateIntValue()).stringValue());
		// With its third argument false, a provider that has no contacts for this patient gives
		// null.
		assertNull(last.getLastValidContact("other", patient, false));

		// Cleanup removes every contact of the random patient.
		c.open();
		try {
			c.deleteWithPks(db.getContactListForPatient(patient), new com.lanbelor.dto.trs.TRSDtoHandle());
		} finally {
			c.close();
		}
	}

	@Test
	void subsequentTypeHandlingOfTheLastContactsType() throws Exception {
		Types types = types();
		// The rules hang on the earlier contact's type (visit, key "1"): defaultHandling covers
		// any following type, and a child keyed by a following type's name ("insurance") overrides
		// it.
		CI handling = new CI();
		handling.setAttribute("key", "subsequentTypeHandling");
		handling.setAttribute("defaultHandling", "inactive");
		CI forInsurance = new CI();
		forInsurance.setAttribute("key", "insurance");
		forInsurance.setAttribute("handling", "error");
		handling.addChild(forInsurance);
		types.codes.get("1").addChild(handling);
		// service(false) skips the connection check; the DTOs come from createNewDTO, without the
		// insert used in the other test.
		TRSDBAccess db = access(new DtoConnect(DtoTestDS.service(false), DtoTestDS.stl()), types);

		TRSDto last = db.createNewDTO("p", "x", new Date(1000), "1", "1");
		TRSDto visit = db.createNewDTO("p", "x", new Date(2000), "1", "1");
		// A visit after a visit takes the default "inactive" and returns true.
		assertTrue(db.handleSubsequentContactType(visit, last));
		assertEquals(TRSDBAccess.STATE_INACTIVE.intValue(), visit.getStateIntValue());

		TRSDto insurance = db.createNewDTO("p", "x", new Date(2000), "2", "1");
		// An insurance contact after a visit hits the "error" entry.
		assertThrows(InternalExternalException.class, () -> db.handleSubsequentContactType(insurance, last));
		assertTrue(db.handleSubsequentContactType(insurance, null), "no last contact: stored as it is");
		// With no earlier contact no rule applies, and the state stays active.
		assertEquals(TRSDBAccess.STATE_ACTIVE.intValue(), insurance.getStateIntValue());
	}
}
