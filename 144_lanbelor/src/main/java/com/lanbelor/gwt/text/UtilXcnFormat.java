package com.lanbelor.gwt.text;

public class UtilXcnFormat {

	/**
	 * Gets the xCN format.
	 * 
	 * @param organisationOid
	 *            the organisation oid
	 * @param uid
	 *            the uid
	 * @param surname
	 *            the surname
	 * @param givenName
	 *            the given name
	 * @param title
	 *            the title
	 * @return the XCN string, or null if no component was set
	 */
	public static String getXCNFormat(String organisationOid, String[] uid,
			String[] surname, String[] givenName, String[] title) {
		// if any of these is not defined don't return uid component
		if (organisationOid == null || organisationOid.length() == 0) {
			// An empty oid is treated exactly like a missing one, so no assigning authority is
			// written.
			organisationOid = null;
		}
		final StringBuffer xcn = new StringBuffer();
		// The uid is written only together with an oid; without both, the oid is cleared too, so
		// uid and authority always appear or vanish as a pair.
		if (uid != null && uid.length != 0 && organisationOid != null) {
			xcn.append(uid[0]);
		} else {
			organisationOid = null;
		}
		xcn.append("^");
		if (surname != null && surname.length != 0) {
			xcn.append(surname[0]);
		}
		xcn.append("^");
		if (givenName != null && givenName.length != 0) {
			xcn.append(givenName[0]);
		}
		// Three separators skip the fields between given name and title.
		xcn.append("^^^");
		// only use first title no matter what is send
		if (title != null && title.length != 0) {
			xcn.append(title[0]);
		}
		// These separators close the title's neighbouring fields so the authority lands in its
		// fixed position.
		xcn.append("^^^");
		// append assigning authority universal id after validity range
		if (organisationOid != null) {
			xcn.append("&");
			xcn.append(organisationOid);
			xcn.append("&ISO");
		}
		// if oid is null and nothing else was appended - indicte no value
		// available by returning null
		if (xcn.length() == XCN_DEFAULT_SEPARATOR_COUNT) {
			return null;
		}
		return xcn.toString();
	}

	/**
	 * Test main.
	 * 
	 * @param args
	 *            the arguments
	 */
	public static void main(String[] args) {
		// Several locals below are never passed on; only the oid, uid, surname and given name
		// reach the call.
		final String[] oid = { "1.3.6.1.4.1.21367.13.50.300282" };
		final String organisationName = "harbor";
		final String[] givenName = { "Admin" };
		final String[] surname = { "Harbor" };
		final String[] uid = { "[ Northwind IDP @ localhost ]" };
		final String loginRole = "Administrator";
		final String loginApplication = "HarborHealthPortal";
		final String commomName = "Harbor Admin";
		final String[] businessCategory = { loginRole };
		final String xon = UtilXcnFormat.getXCNFormat(oid[0], uid, surname,
				givenName, null);
		System.out.println(xon);
	}

	/** The Constant DEFAULT_SEPARATOR_COUNT. */
	protected static final int XCN_DEFAULT_SEPARATOR_COUNT = 8;

}
