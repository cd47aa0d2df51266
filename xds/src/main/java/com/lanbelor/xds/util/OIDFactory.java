package com.lanbelor.xds.util;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Generates new random OIDs (document and submission set unique ids), server side.
 */
public final class OIDFactory
{
	private static final OIDFactory	instance	= new OIDFactory();

	private final SecureRandom		random		= new SecureRandom();

	private OIDFactory()
	{
	}

	public static OIDFactory getInstance()
	{
		return instance;
	}

	/**
	 * @return a new OID under the default root: root, a 32 bit random number, the time stamp and a
	 *         16 bit random number, for example "1.2.40.0.13.1.1.3120398421.20250309121530123.4711"
	 */
	public String newOID()
	{
		final StringBuilder sb = new StringBuilder(64).append("1.2.40.0.13.1.1").append('.');
		sb.append(random.nextInt() & 0xFFFFFFFFL);
		sb.append('.').append(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
		sb.append('.').append(random.nextInt() & 0xFFFF);
		return sb.toString();
	}
}
