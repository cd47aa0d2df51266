/*
 * Tests one SDS store directly on a temporary directory: a first store is initialised and filled,
 * then a second SDS on the same area and directory is initialised and checked for what it read
 * back. Entries with a file behavior are written to disk; memory-only entries are not. Entries
 * whose file timer has run out are dropped at init unless a memory behavior that never cleans
 * keeps them. Each store is initialised with initStore before it is used.
 */
package com.lanbelor.ehr.base.plugin.dataStore.handler.store;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSArea;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSAreaFac;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSFsBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSTimerClean;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.lanbelor.translog.soap.STLSoap;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The store of one area: file entries outlive the store (a new store reads them back at its init), memory entries
 * do not, and expired file entries are dropped at init.
 */
class SDSTest {

	/**
	 * A log context at WARN level, passed to each store call.
	 */
	private static STLSoap t() {
		return new STLSoap(new STLShouldLog(STLLevel.WARN), "SDSTest", new STLAction("test"));
	}

	@Test
	void fileEntriesAreReadBackByANewStore() throws Exception {
		String dir = Files.createTempDirectory("sds").toString();
		// An application-scope area under appStores/test.
		SDSArea area = SDSAreaFac.getSDSArea(SDSArea.APPLICATION_SCOPE, "appStores/test", "test", false, true);
		SDS store = new SDS(area, dir);
		store.initStore();
		// A cleanup rule that never removes the entry, so only the timed entry can expire.
		int[] never = new int[] { SDSArea.CLEAN_NEVER };
		// This entry has both a file behavior and a memory behavior.
		store.addToStore(new SDSStoreRq(area, "object", new SDSFsBehavior(never), new SDSMemBehavior(never), "both"), t(), null, null);
		store.addToStore(new SDSStoreRq(area, "bytes".getBytes(), new SDSFsBehavior(never), "bytes"), t(), null, null);
		store.addToStore(new SDSStoreRq(area, "mem", new SDSMemBehavior(never), "mem"), t(), null, null);
		// A timer of 1 together with the 1100 ms sleep below makes this entry's file expired by
		// the time the second store starts.
		store.addToStore(new SDSStoreRq(area, "old", new SDSFsBehavior(new SDSTimerClean(1)), "expired"), t(), null, null);
		// An id containing "../" is refused with an EhrException instead of being written.
		assertThrows(EhrException.class, () -> store.addToStore(new SDSStoreRq(area, "x", new SDSFsBehavior(never), "../escape"), t(), null, null));
		Thread.sleep(1100);

		SDS restarted = new SDS(area, dir);
		restarted.initStore();

		// Only "both" and "bytes" are read back: "mem" had no file, and "expired" is dropped at
		// init.
		assertEquals(2, restarted.size());
		assertEquals("object", restarted.readFromStore(new SDSReadRq(area, "both"), null, t()).getStoreObj());
		// Byte array values come back as byte arrays with the same content.
		assertArrayEquals("bytes".getBytes(), (byte[]) restarted.readFromStore(new SDSReadRq(area, "bytes"), null, t()).getStoreObj());
		assertNull(restarted.readFromStore(new SDSReadRq(area, "mem"), null, t()).getStoreObj());
	}

	@Test
	void aMemoryPartOutlivesItsExpiredFileAtInit() throws Exception {
		String dir = Files.createTempDirectory("sds").toString();
		SDSArea area = SDSAreaFac.getSDSArea(SDSArea.APPLICATION_SCOPE, "appStores/test", "test", false, true);
		SDS store = new SDS(area, dir);
		store.initStore();
		// The file part of this entry expires, but its memory part has a never-clean rule.
		store.addToStore(new SDSStoreRq(area, "kept", new SDSFsBehavior(new SDSTimerClean(1)), new SDSMemBehavior(new int[] { SDSArea.CLEAN_NEVER }), "kept"), t(), null, null);
		Thread.sleep(1100);

		SDS restarted = new SDS(area, dir);
		restarted.initStore();

		// The entry is still read after restart, so the expired file timer alone does not drop it.
		assertEquals("kept", restarted.readFromStore(new SDSReadRq(area, "kept"), null, t()).getStoreObj());
	}
}
