/*
 * Builds, rewrites and reads identification entries, which are five values joined by semicolons
 * and addressed by the INDEX_ constants. The create method joins the values, the update method
 * splits an entry, replaces just the fields given usable new values and rejoins it as five fields,
 * and the getters split an entry and return one field or null.
 */
package com.lanbelor.videoident.util;

import java.util.Arrays;

/**
 * 
 *	Entry format: referenceId;caseId;validUntil;millis;status
 */
public class UtilIdentificationEntry {

	/**
	 * These are positions within the split entry; ENTRY_LENGTH is the full field count.
	 */
	public static final int INDEX_REFERENCE_ID = 0;
	public static final int INDEX_CASE_ID = 1;
	public static final int INDEX_VALID_UNTIL = 2;
	public static final int INDEX_MILLIS = 3;
	public static final int INDEX_STATUS = 4;
	public static final int ENTRY_LENGTH = 5;
	
	public static String createIdentificationEntry(String referenceId, String caseId, String status, long timeInMillis, String validUntil) {
		String validUntilToUse = validUntil;
		// A null validUntil becomes an empty field, so the result still has five fields, for
		// example "r;c;;1;started".
		if (validUntilToUse == null) {
			validUntilToUse = "";
		}
		return referenceId + ";" + caseId + ";" + validUntilToUse + ";" + timeInMillis + ";" + status;
	}

	public static String updateIdentificationEntry(String entryToUpdate, String newStatus, long newTimeInMillis, String newValidUntil) {
		if (entryToUpdate != null) {
			//UlPWd0AIv9r914;1MV2GFNJKTHB;2019-12-02T22:58:00+01:00;1231231231;started
			String[] entryParts = entryToUpdate.split(";", -1);
			if ((entryParts.length >= 3) && ((newValidUntil != null) && (!newValidUntil.isEmpty()))) {
				entryParts[INDEX_VALID_UNTIL] = newValidUntil;
			}
			// A time of zero or less keeps the old millis field.
			if ((entryParts.length >= 4) && (newTimeInMillis > 0l)) {
				entryParts[INDEX_MILLIS] = "" + newTimeInMillis;
			}
			if ((entryParts.length >= 5) && ((newStatus != null) && (!newStatus.isEmpty()))) {
				entryParts[INDEX_STATUS] = newStatus;
			}
			// Padding happens after the replacements, so a field absent from the input stays empty
			// even when a new value was given. For example, "r;c" with status "started" becomes
			// "r;c;;;".
			if (entryParts.length < ENTRY_LENGTH) {
				String[] paddedParts = new String[ENTRY_LENGTH];
				Arrays.fill(paddedParts, "");
				System.arraycopy(entryParts, 0, paddedParts, 0, entryParts.length);
				entryParts = paddedParts;
			}
			return entryParts[INDEX_REFERENCE_ID] + ";" + entryParts[INDEX_CASE_ID] + ";" + entryParts[INDEX_VALID_UNTIL] + ";" + entryParts[INDEX_MILLIS] + ";" + entryParts[INDEX_STATUS];
		}
		else {
			// A null entry is returned unchanged as null.
			return entryToUpdate;
		}
	}
	
	public static String getValueFromEntry(String entry, int valueIndex) {
		String value = null;
		if ((entry != null) && (!entry.isEmpty())) {
			// Without a limit, split drops trailing empty fields, so for "r;c;v;1;" the status
			// lookup gets four parts and returns null rather than an empty string.
			String[] entryParts = entry.split(";");
			if (entryParts.length >= valueIndex + 1) {
				value = entryParts[valueIndex];
			}
		}
		return value;
	}

	public static String getReferenceIdFromEntry(String entry) {
		return getValueFromEntry(entry, INDEX_REFERENCE_ID);
	}

	public static String getCaseIdFromEntry(String entry) {
		return getValueFromEntry(entry, INDEX_CASE_ID);
	}

	public static String getValidUntilFromEntry(String entry) {
		return getValueFromEntry(entry, INDEX_VALID_UNTIL);
	}

	public static String getMillisFromEntry(String entry) {
		return getValueFromEntry(entry, INDEX_MILLIS);
	}

	public static String getStatusFromEntry(String entry) {
		return getValueFromEntry(entry, INDEX_STATUS);
	}

	
	/**
	 * Demonstrates a round trip: it builds an entry, reads back each field, then updates only the
	 * millis because the status and validUntil passed in are null.
	 */
	public static void main(String[] args) {
		String entry = createIdentificationEntry("referenceId", "caseId", "status", System.currentTimeMillis(), "validUntil");
		System.out.println(entry);
		System.out.println(getReferenceIdFromEntry(entry));		
		System.out.println(getCaseIdFromEntry(entry));		
		System.out.println(getValidUntilFromEntry(entry));		
		System.out.println(getMillisFromEntry(entry));		
		System.out.println(getStatusFromEntry(entry));		
		String entryUpdated = updateIdentificationEntry(entry, null, System.currentTimeMillis(), null);
		System.out.println(entryUpdated);		
	}
}
