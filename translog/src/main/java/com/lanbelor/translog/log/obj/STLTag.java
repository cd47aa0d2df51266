package com.lanbelor.translog.log.obj;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @name				STLTag
 * @description			a tag of the values a transaction log keeps (StringValue): its key (the field name in the
 * 						log store), the name shown for it and its type; every tag is known by its key (getMapkeys)
 */
public final class STLTag<T>
{
	private static final Map<String, STLTag<?>> mapkeys = new LinkedHashMap<String, STLTag<?>>();

	// the metadata of a log: the fields its logs are filtered by (distinct values)
	public static final STLTag<String> TAG_Level = new STLTag<String>("LN", "Level", STLTagType.METADATA);
	public static final STLTag<String> TAG_Type = new STLTag<String>("TYP", "Type", STLTagType.METADATA);
	public static final STLTag<String> TAG_Organisation = new STLTag<String>("ORG", "Organisation", STLTagType.METADATA);
	public static final STLTag<String> TAG_RspHost = new STLTag<String>("RHO", "Rsp Host", STLTagType.METADATA);
	public static final STLTag<String> TAG_InitHost = new STLTag<String>("IHO", "Init Host", STLTagType.METADATA);
	public static final STLTag<String> TAG_Device = new STLTag<String>("DEV", "Device", STLTagType.METADATA);
	public static final STLTag<String> TAG_Actor = new STLTag<String>("ACT", "Actor", STLTagType.METADATA);
	public static final STLTag<String> TAG_ActorInstance = new STLTag<String>("ACI", "Instance", STLTagType.METADATA);
	public static final STLTag<String> TAG_Action = new STLTag<String>("ACTI", "Action", STLTagType.METADATA);

	// values of a single log
	public static final STLTag<String> TAG_CalledAET = new STLTag<String>("cldAET", "Called AET", STLTagType.VALUE);
	public static final STLTag<String> TAG_CallingAET = new STLTag<String>("clgAET", "Calling AET", STLTagType.VALUE);

	private final String key;
	private final String display;
	private final STLTagType tagType;

	private STLTag(String key, String display, STLTagType tagType)
	{
		this.key = key;
		this.display = display;
		this.tagType = tagType;
		mapkeys.put(key, this);
	}

	/**
	 * @name				getMapkeys
	 * @description			every tag by its key, in the order above
	 */
	public static Map<String, STLTag<?>> getMapkeys()
	{
		return Collections.unmodifiableMap(mapkeys);
	}

	public String key()
	{
		return this.key;
	}

	public String display()
	{
		return this.display;
	}

	public STLTagType getTagType()
	{
		return this.tagType;
	}

	@Override
	public String toString()
	{
		return this.key;
	}
}
