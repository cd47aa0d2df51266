/*
 * Tests the identification entry "referenceId;caseId;validUntil;millis;status": building it,
 * updating its status and timestamp, and reading single fields. It also checks that the latest
 * status comes from the newest entry whose validUntil lies in the future. Writes to the user go
 * through an interface proxy that records each update request. The last test round-trips values
 * through the encryption with a key replacement appended to the cipher text.
 */
package com.lanbelor.videoident.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.UtilEhrBaseVideoIdent;
import com.lanbelor.ehr.base.plugin.user.KeycloakManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.videoident.status.VideoIdentStatus;

import java.lang.reflect.Proxy;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The identification entry "referenceId;caseId;validUntil;millis;status" as the video-ident flow keeps it on
 * the user, and the value encryption.
 */
class VideoIdentCommonTest {

	/**
	 * Gives a validUntil in the entries' offset format, shifted from now by the given hours; a
	 * negative shift yields a date already past.
	 */
	private static String date(long plusHours) {
		return OffsetDateTime.now().plusHours(plusHours).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX"));
	}

	@Test
	void entryIsBuiltReadAndUpdatedField() {
		// A null validUntil is written as an empty field between the two semicolons.
		String entry = UtilIdentificationEntry.createIdentificationEntry("ref1", "case1", "started", 100L, null);
		assertEquals("ref1;case1;;100;started", entry);

		String updated = UtilIdentificationEntry.updateIdentificationEntry(
				UtilIdentificationEntry.createIdentificationEntry("ref1", "case1", "started", 100L, "2030-01-01T00:00:00+01:00"), "success", 200L, null);
		// a null validUntil keeps the old one
		assertEquals("ref1;case1;2030-01-01T00:00:00+01:00;200;success", updated);
		assertEquals("case1", UtilIdentificationEntry.getCaseIdFromEntry(updated));
		assertEquals("success", UtilIdentificationEntry.getStatusFromEntry(updated));
		// An entry with only two fields has no status field, so null comes back.
		assertNull(UtilIdentificationEntry.getStatusFromEntry("ref1;case1"));
		// an entry created with an empty status still takes the new one
		assertEquals("ref1;case1;;200;success", UtilIdentificationEntry.updateIdentificationEntry(
				UtilIdentificationEntry.createIdentificationEntry("ref1", "case1", "", 100L, null), "success", 200L, null));
	}

	@Test
	void latestStatusIsTheNewestStillValidEntry() {
		// The candidates are started at 100 (valid), pending at 300 (valid), success at 500
		// (expired), and an entry at 400 with no status. The expired 500 is passed over, and the
		// 400 entry does not win either, leaving pending at 300 as the newest usable one.
		List<String> entries = Arrays.asList(
				"r;c;" + date(2) + ";100;started",
				"r;c;" + date(2) + ";300;pending",
				"r;c;" + date(-2) + ";500;success",
				"r;c;" + date(2) + ";400");
		assertEquals(VideoIdentStatus.pending, UtilIdentificationEntryVideoIdent.getLatestVideoIdentStatus(entries));
		// When the only entry has expired, the result is unknown rather than its own status.
		assertEquals(VideoIdentStatus.unknown, UtilIdentificationEntryVideoIdent.getLatestVideoIdentStatus(List.of("r;c;" + date(-1) + ";1;success")));
		assertTrue(UtilIdentificationEntryVideoIdent.isIdentificationStatusDateValid("r;c;" + date(1) + ";1;started"));
		// An empty validUntil field counts as not valid.
		assertFalse(UtilIdentificationEntryVideoIdent.isIdentificationStatusDateValid("r;c;;1;started"));
	}

	@Test
	void statusUpdateAndRemovalAreWrittenToTheKeycloakUser() throws Exception {
		List<KeycloakUserRequest> updates = new ArrayList<KeycloakUserRequest>();
		// A JDK dynamic proxy implements the access interface, accepts only updateUser and records
		// each request in order for the checks below.
		KeycloakManagementEBPAccess keycloak = (KeycloakManagementEBPAccess) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { KeycloakManagementEBPAccess.class }, (proxy, method, args) -> {
					assertEquals("updateUser", method.getName());
					updates.add((KeycloakUserRequest) args[0]);
					return null;
				});
		KeycloakUserResponse user = new KeycloakUserResponse();
		user.setUid("jdoe");
		STLSoapSysOut t = new STLSoapSysOut();

		// The first call replaces the status of the given entry and sets a new timestamp; the
		// second sends the user's identification list empty.
		UtilEhrBaseVideoIdent.updateLdapUserIdentificationStatus(keycloak, user, "r;c;v;1;started", "success", t);
		UtilEhrBaseVideoIdent.removeLdapUserIdentificationEntry(keycloak, user, t);

		assertEquals("jdoe", updates.get(0).getUid());
		List<String> set = updates.get(0).getIdentification();
		assertEquals(1, set.size());
		// The timestamp is checked only as digits, because it is taken at call time; it must
		// differ from the old "1".
		assertTrue(set.get(0).matches("r;c;v;\\d+;success"), set.get(0));
		assertNotEquals("1", UtilIdentificationEntry.getMillisFromEntry(set.get(0)));
		assertTrue(updates.get(1).getIdentification().isEmpty());
	}

	@Test
	void valuesDecryptOnlyWithTheirKeyReplacement() throws Exception {
		// The cipher text is hex followed by the key replacement "7f", a "2" and four more hex
		// digits.
		String encrypted = UtilVideoIdentValueEncryption.encryptValueWithKeyReplacement("A123456789", "7f");
		assertTrue(encrypted.matches("[0-9a-f]+7f2[0-9a-f]{4}"), encrypted);
		assertEquals("A123456789", UtilVideoIdentValueEncryption.decryptValueWithKeyReplacement(encrypted));
		// the same value under another key replacement gives another cipher text
		String other = UtilVideoIdentValueEncryption.encryptValueWithKeyReplacement("A123456789", "3c");
		// The suffix is 7 characters long ("7f" is 2, "2" is 1, plus 4 hex digits), so cutting it
		// off leaves the bare cipher part. The two keys give different cipher parts for the same
		// value.
		assertNotEquals(encrypted.substring(0, encrypted.length() - 7), other.substring(0, other.length() - 7));
		assertEquals("A123456789", UtilVideoIdentValueEncryption.decryptValue(UtilVideoIdentValueEncryption.encryptValue("A123456789")));
		// The bare cipher part from the key replacement form cannot be read by the plain
		// decryptValue.
		assertThrows(Exception.class, () -> UtilVideoIdentValueEncryption.decryptValue(encrypted.substring(0, encrypted.length() - 7)));
	}
}
