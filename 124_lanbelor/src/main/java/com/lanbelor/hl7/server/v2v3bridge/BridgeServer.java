/*
 * Acts as a HAPI DefaultApplication that dispatches each incoming v2 message to a
 * BridgeApplication chosen by its MSH-9 type and trigger. A subclass supplies a table from
 * "TYPE_TRIGGER" keys to handler classes. The constructor turns that table into one live handler
 * per key. processMessage builds the key from the message and delegates to the matching handler,
 * optionally passing assertions. It returns null for a null message or an unmapped type.
 */
package com.lanbelor.hl7.server.v2v3bridge;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.app.Application;
import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.app.DefaultApplication;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.applications.v2v3bridge.BridgeApplication;
import com.lanbelor.hl7v3.interfaces.configuration.mapping.HL7v2MapperConfiguration;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Element;

public abstract class BridgeServer extends DefaultApplication
{
	/**
	 * Each key gets its own instance, so one class listed under several keys is constructed once
	 * per key.
	 */
	private Hashtable<String, BridgeApplication> messageMapping = new Hashtable<String, BridgeApplication>();

	public BridgeServer(final DeviceConfiguration configuration)
	{
		this(configuration, null);
	}
 
	/**
	 * getMapping is called from this constructor, before any subclass field initialisers have run.
	 * An implementation must therefore not depend on its own instance fields.
	 */
	public BridgeServer(final DeviceConfiguration configuration, final HL7v2MapperConfiguration mapperConfiguration)
	{
		final Hashtable<String, Class<? extends BridgeApplication>> classMapping = getMapping();
		if (classMapping != null)
		{
			final Enumeration<String> keys = classMapping.keys();
			while (keys.hasMoreElements())
			{
				final String key = (String) keys.nextElement();
				BridgeApplication app = null;
				try
				{
					// Each handler class needs a public constructor that takes exactly one
					// DeviceConfiguration. A missing constructor, or one that throws, aborts
					// construction of the whole server with a RuntimeException.
					app = (BridgeApplication) classMapping.get(key).getConstructor(new Class<?>[] {DeviceConfiguration.class}).newInstance(
							new Object[] {configuration});
				}
				catch (final Exception e)
				{
					throw new RuntimeException(e);
				}
				// When no mapper configuration is given, the handlers keep whatever default they
				// have from their own constructor.
				if (mapperConfiguration != null)
				{
					app.setMapperConfiguration(mapperConfiguration);
				}
				messageMapping.put(key, app);
			}
		}
	}

	public Application getApplication(final String messageType) throws ApplicationException
	{
		return (Application) messageMapping.get(messageType);
	}

	public List<String> getSupportedMessageTypes() throws ApplicationException
	{
		// Hashtable key order is unspecified, so callers must not rely on the order of this list.
		return Collections.list(messageMapping.keys());
	}

	public Message processMessage(final Message in) throws ApplicationException
	{
		return processMessage(in, (Element[]) null);
	}

	public Message processMessage(final Message in, final Element[] assertions) throws ApplicationException
	{
		Message ret = null;
		if (in != null)
		{
			try
			{
				final Terser terser = new Terser(in);
				// For example, MSH-9 "ADT^A12^ADT_A09" yields the key "ADT_A12". The third
				// component is ignored.
				final BridgeApplication app = messageMapping.get(terser.get("/MSH-9-1") + "_" + terser.get("/MSH-9-2"));
				if (app != null)
				{
					ret = app.processMessage(in, assertions);
				}
			}
			catch (final HL7Exception e)
			{
				// Only Terser lookup failures are wrapped here. What happens to a failure raised
				// inside the handler's own processMessage depends on BridgeApplication.
				throw new ApplicationException("An error happened when processing the input message!", e);
			}
		}
		return ret;
	}

	protected abstract Hashtable<String, Class<? extends BridgeApplication>> getMapping();
}
