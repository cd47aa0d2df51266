/*
 * Each test stores contacts straight into the database with TrsV2Host.insert, runs one local
 * contact handler on an ADT message with an empty service configuration (so no TRS endpoint is set
 * up), and then reads the contacts back to check their state, case or provider. The patient merge
 * test uses a second host as the donor, whose contacts the survivor host copies.
 */
package com.lanbelor.trs.v2.handler;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.trs.v2.TrsV2Host;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The handlers that change the local contacts of received ADT messages: update (PRI switch),
 * storno, case merge and patient merge.
 */
class LocalContactHandlersTest {

	@TempDir
	Path dir;

	@Test
	void updateWithPriFalseDeactivatesTheContactsOfTheCase() throws Exception {
		try (TrsV2Host host = new TrsV2Host()) {
			// The primary key is kept to find this very contact after the update.
			TRSDto stored = host.insert(host.caseId, null);
			// PRI is validated against PV1-2 with the values 1 or 7; the test expects the case's
			// contact to become DEACTIVATED, so the host's message does not pass this check.
			host.start(dir, host.handler("update", UpdateV2LocalContactHandler.class, "",
					"<ValueValidator key='PRI' attribute='/PV1-2' value='1|7'/>"), "");
			assertEquals("AA", host.send(host.adt("ADT", "A08", "I", host.caseId)));
			TRSDto updated = host.contacts().stream().filter(d -> d.getPk().equals(stored.getPk())).findFirst().get();
			assertEquals(TRSDBAccess.STATE_DEACTIVATED.intValue(), updated.getStateIntValue());
		}
	}

	@Test
	void stornoInvalidatesTheMatchingContact() throws Exception {
		try (TrsV2Host host = new TrsV2Host()) {
			host.insert(host.caseId, null);
			host.start(dir, host.handler("storno", StornoV2LocalContactHandler.class, "", ""), "");
			// A11 for the case sets the stored contact to INVALIDATED.
			assertEquals("AA", host.send(host.adt("ADT", "A11", "I", host.caseId)));
			assertEquals(TRSDBAccess.STATE_INVALIDATED.intValue(), host.contacts().get(0).getStateIntValue());
		}
	}

	@Test
	void caseMergeMovesTheDonorCaseContactsToTheReceivedCase() throws Exception {
		try (TrsV2Host host = new TrsV2Host()) {
			// The contact is stored under the donor case OLDCASE; the resolver names that same
			// case, and after A40 the contact carries host.caseId.
			host.insert("OLDCASE", null);
			host.start(dir, host.handler("merge", CaseMergeV2LocalContactHandler.class, "",
					"<ValueResolver key='donorCaseID' value='OLDCASE'/>"), "");
			assertEquals("AA", host.send(host.adt("ADT", "A40", "I", host.caseId)));
			assertEquals(host.caseId, host.contacts().get(0).getCaseID());
		}
	}

	@Test
	void patientMergeCopiesTheDonorContactsToTheSurvivor() throws Exception {
		// Two hosts, each with its own patient and provider; the try closes both.
		try (TrsV2Host donor = new TrsV2Host(); TrsV2Host host = new TrsV2Host()) {
			TRSDto old = donor.insert(donor.caseId, "TR-1");
			// The donor pid's & is escaped for the XML attribute, and the resolver that reads
			// MSH-4-1 is switched to the fixed donor provider, so the handler looks up the donor's
			// contacts.
			String handler = host.handler("merge", PatMergeV2LocalContactHandler.class, "",
					"<ValueResolver key='donorID' value='" + donor.pid.replace("&", "&amp;") + "'/>").replace("path='/MSH-4-1'", "value='" + donor.provider + "'");
			host.start(dir, handler, "");
			assertEquals("AA", host.send(host.adt("ADT", "A40", "I", host.caseId)));
			// The survivor gets a new contact with the donor's provider and forward id TR-1.
			TRSDto copy = host.contacts().get(0);
			assertEquals(donor.provider, copy.getProviderID());
			assertEquals("TR-1", copy.getForwardID());
			TRSDto merged = donor.contacts().get(0);
			// The donor row keeps its primary key; both its state and its forward state become
			// ELGA_INVALIDATED_PAT_MERGE.
			assertEquals(old.getPk(), merged.getPk());
			assertEquals(TRSDBAccess.STATE_ELGA_INVALIDATED_PAT_MERGE.intValue(), merged.getStateIntValue());
			assertEquals(TRSDBAccess.STATE_ELGA_INVALIDATED_PAT_MERGE.intValue(), merged.getForwardStateIntValue());
		}
	}
}
