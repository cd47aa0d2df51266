/*
 * The host runs a check handler and then a store handler, sends the same A01 twice and reads the
 * contacts back. The first send stores one ACTIVE contact with the host's provider, case and date.
 * The second is still acknowledged AA and stores nothing. With the store handler's patient domain
 * changed, the message is answered AE.
 */
package com.lanbelor.trs.v2.handler;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.trs.v2.TrsV2Host;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The TRS HL7 v2 server storing received contacts: an ADT message's contact in the TRS database, the
 * same message again dropped as a duplicate.
 */
class StoreV2ContactHandlerTest {

	@TempDir
	Path dir;

	@Test
	void storesTheContactOnceAndDropsTheDuplicate() throws Exception {
		try (TrsV2Host host = new TrsV2Host()) {
			host.start(dir, host.handler("check", CheckProcessV2ContactHandler.class, "", "")
					+ host.handler("store", StoreV2ContactHandler.class, "", ""), "");
			assertEquals("AA", host.send(host.adt("ADT", "A01", "I", host.caseId)));
			List<TRSDto> stored = host.contacts();
			assertEquals(1, stored.size());
			TRSDto dto = stored.get(0);
			assertEquals(host.provider, dto.getProviderID());
			assertEquals(host.caseId, dto.getCaseID());
			// The host's date is in milliseconds, so the stored Date is compared through
			// getTime().
			assertEquals(host.date, dto.getDate().getTime());
			assertEquals(TRSDBAccess.STATE_ACTIVE.intValue(), dto.getStateIntValue());

			assertEquals("AA", host.send(host.adt("ADT", "A01", "I", host.caseId)), "a duplicate is answered as success");
			assertEquals(1, host.contacts().size());
		}
	}

	@Test
	void rejectsAPatientOfAnUntrustedDomain() throws Exception {
		try (TrsV2Host host = new TrsV2Host()) {
			// The store handler's config is changed from LOCAL_DOMAIN to 9.9.9, so the patient of
			// the host's message does not match it and the answer is AE.
			host.start(dir, host.handler("store", StoreV2ContactHandler.class, "", "").replace(TrsV2Host.LOCAL_DOMAIN + "&amp;ISO", "9.9.9&amp;ISO"), "");
			assertEquals("AE", host.send(host.adt("ADT", "A01", "I", host.caseId)));
		}
	}
}
