package com.lanbelor.xds.parser.util;

import java.util.regex.Pattern;

/**
 * Checks the OIDs of XDS metadata (uniqueIds, sourceIds, coding schemes).
 */
public class OIDFactory
{
	private static final OIDFactory	instance	= new OIDFactory();

	/**
	 * ISO/IEC 8824 OID: arcs of digits separated by dots, no leading zero in an arc (except the arc
	 * "0" itself), the first arc 0, 1 or 2, at least two arcs.
	 */
	private static final Pattern	OID			= Pattern.compile("^[0-2](\\.(0|[1-9][0-9]*))+$");

	/**
	 * XDS limits an OID to 64 characters.
	 */
	private static final int		MAX_LENGTH	= 64;

	private OIDFactory()
	{
	}

	public static OIDFactory getInstance()
	{
		return instance;
	}

	/**
	 * @return true when the value is an OID (without "urn:oid:" prefix) of at most 64 characters
	 */
	public boolean isValidOID(String oid)
	{
		if(oid == null || oid.length() > MAX_LENGTH)
			return false;
		return OID.matcher(oid).matches();
	}
}
