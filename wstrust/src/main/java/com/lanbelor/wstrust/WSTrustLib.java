package com.lanbelor.wstrust;

import org.opensaml.core.config.InitializationException;
import org.opensaml.core.config.InitializationService;

/**
 * The WS-Trust library's start: the SAML and XML security objects it builds and reads come from
 * OpenSAML, whose object providers are registered once per JVM.
 */
public class WSTrustLib
{
	private static boolean initialized = false;

	/**
	 * Initializes OpenSAML (its XML object builders, marshallers, unmarshallers and XML security) once.
	 */
	public static synchronized void init()
	{
		if (initialized)
			return;
		try
		{
			InitializationService.initialize();
		}
		catch (InitializationException e)
		{
			throw new IllegalStateException("unable to initialize OpenSAML", e);
		}
		initialized = true;
	}
}
