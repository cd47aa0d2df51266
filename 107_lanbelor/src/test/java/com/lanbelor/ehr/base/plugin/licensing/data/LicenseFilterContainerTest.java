/*
 * Tests the licensing data classes against a fixed clock. A license's status comes from its expiry
 * relative to NOW. The filter container accepts or rejects a license by status flags,
 * customer-name alternatives and components. A license group copies an updated main license onto
 * its members. The two factories build licenses and filters so each test varies only the inputs it
 * checks.
 */
package com.lanbelor.ehr.base.plugin.licensing.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The license list's filter (status by validity, text alternatives, components) and the update of
 * a license group, on which the license management screen and its dialogs rest.
 */
class LicenseFilterContainerTest {

	/**
	 * Milliseconds in one day; every expiry in these tests is NOW plus or minus a whole number of
	 * days.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final long NOW = 1_700_000_000_000L;

	/**
	 * The fourth argument is an absolute expiry instant in milliseconds, not a duration; the
	 * components vararg becomes the license's component list.
	 */
	private static LicenseDto license(long id, String hwk, String customer, long validInMillis, String... components) {
		return new LicenseDto(Arrays.asList(components), id, hwk, hwk, "host", "2023-01-01", NOW - 300 * DAY, "db",
				"", validInMillis, true, false, true, "Issuer", "Street 1", "issuer@example.org", customer, "Road 2",
				"customer@example.org", "", "", "");
	}

	private static LicenseFilterContainer filter(String[] cusName, boolean valid, boolean twoMon, boolean twoWeek,
			boolean invalid, List<String> components) {
		// Everything except the four status flags, the customer names and the components is passed
		// as null or -1L, and the passing cases below show that these leave a license accepted.
		return new LicenseFilterContainer(null, null, null, valid, twoMon, twoWeek, invalid, null, null, null, cusName,
				null, null, -1L, -1L, -1L, -1L, null, components);
	}

	@Test
	void statusFollowsTheRemainingValidity() {
		assertEquals(LicenseDto.Status.GREEN, license(1, "A", "c", NOW + 90 * DAY).getStatus(NOW));
		assertEquals(LicenseDto.Status.YELLOW, license(1, "A", "c", NOW + 30 * DAY).getStatus(NOW));
		assertEquals(LicenseDto.Status.RED, license(1, "A", "c", NOW + 10 * DAY).getStatus(NOW));
		assertEquals(LicenseDto.Status.GRAY, license(1, "A", "c", NOW - DAY).getStatus(NOW));
		assertEquals(LicenseDto.Status.GRAY, new LicenseDto().getStatus(NOW));
	}

	@Test
	void checkLicenseAppliesStatusTextAndComponentFilters() {
		LicenseDto expiring = license(7, "FFFF1111AAAA", "Hospital North", NOW + 10 * DAY, "XDM", "PIX");

		// A license ten days from expiry admits only the twoWeek flag; the other three flags
		// together still reject it.
		assertTrue(filter(null, false, false, true, false, null).checkLicense(expiring, NOW));
		assertFalse(filter(null, true, true, false, true, null).checkLicense(expiring, NOW));
		// alternatives of one field, ignoring case
		assertTrue(filter(new String[] { "south", "north" }, true, true, true, true, null).checkLicense(expiring, NOW));
		assertFalse(filter(new String[] { "south" }, true, true, true, true, null).checkLicense(expiring, NOW));
		// A component list matches when any one entry is present: PIX is on the license, DEN is
		// not.
		assertTrue(filter(null, true, true, true, true, Arrays.asList("DEN", "PIX")).checkLicense(expiring, NOW));
		assertFalse(filter(null, true, true, true, true, Arrays.asList("DEN")).checkLicense(expiring, NOW));
	}

	@Test
	void groupUpdateCarriesTheMainLicenseToUnlockedLicensesOnly() {
		LicenseDto free = license(2, "B", "Old customer", NOW + 90 * DAY, "XDM");
		LicenseDto locked = license(3, "C", "Own customer", NOW + 90 * DAY, "XDM");
		LicenseMultiDto group = new LicenseMultiDto(license(1, "A", "Old customer", NOW + 90 * DAY, "XDM"),
				Arrays.asList(free, locked));
		group.addLockToLic("C");
		group.updateLicense("A", license(1, "A", "New customer", NOW + 400 * DAY, "XDM", "DEN"));

		// Locked license C keeps its own customer and is named in the returned text, while
		// unlocked B takes the new customer but keeps its own id and hardware key.
		String text = group.updateLicenseGroup();

		assertEquals("New customer", free.getCustomerName());
		assertEquals(2, free.getLicenseId());
		assertEquals("B", free.getHardwareKey());
		assertEquals("Own customer", locked.getCustomerName());
		assertTrue(text.contains("HardwareKey: C"));
		assertTrue(group.hasOriginal("A"));
		assertEquals("Old customer", group.resetToOriginal("A").getCustomerName());
	}
}
