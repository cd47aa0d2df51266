/*
 * Tests a file-backed group of named long counters. Counters are put into the group's map, changed
 * and saved, then read back by a new group on the same file once the first group has released its
 * lock. The saved form, as the last assertion shows, is "name=value," for each counter. A second
 * test checks that a malformed file is refused.
 */
package com.lanbelor.groups.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FsLongGroupTest {

	@Test
	void countersArePersistedUnderTheFileLock(@TempDir File dir) throws Exception {
		File f = new File(dir, "counters.txt");
		FsLongGroup g = new FsLongGroup(f, ".t1");
		g.getMapCntHolder().put("msgIn", new ChangeableLong("msgIn", 0));
		g.getMapCntHolder().put("msgOut", new ChangeableLong("msgOut", 5));
		g.getMapCntHolder().get("msgIn").increase();
		g.getMapCntHolder().get("msgIn").increase();
		g.getMapCntHolder().get("msgOut").decrease();
		g.save();
		// held by g: a second group on the file is refused
		assertThrows(Exception.class, () -> new FsLongGroup(f, ".t2"));
		g.releaseLock();

		FsLongGroup restored = new FsLongGroup(f, ".t3");
		assertEquals(2, restored.getMapCntHolder().get("msgIn").getCnt());
		// msgOut started at 5 and was decreased once before saving, so 4 comes back.
		assertEquals(4, restored.getMapCntHolder().get("msgOut").getCnt());
		restored.getMapCntHolder().remove("msgOut");
		restored.save();
		restored.releaseLock();
		// Only "msgIn=2," remains after msgOut was removed, so save writes the file from the map
		// as it stands now, not by adding to the old content.
		assertEquals("msgIn=2,", new String(Files.readAllBytes(f.toPath())));
	}

	@Test
	void aBrokenCounterFileIsRefused(@TempDir File dir) throws Exception {
		File f = new File(dir, "broken.txt");
		// "msgOut," has no "=", so that entry splits into one part instead of two, which the
		// expected message below refers to.
		Files.write(f.toPath(), "msgIn=2,msgOut,".getBytes());
		Exception e = assertThrows(Exception.class, () -> new FsLongGroup(f, ".t4"));
		assertTrue(e.getMessage().contains("c.length != 2"), e.getMessage());
		// the refused group let go of the lock, and a file saved with no counters opens again
		Files.write(f.toPath(), new byte[0]);
		FsLongGroup empty = new FsLongGroup(f, ".t5");
		assertTrue(empty.getMapCntHolder().isEmpty());
		empty.releaseLock();
	}
}
