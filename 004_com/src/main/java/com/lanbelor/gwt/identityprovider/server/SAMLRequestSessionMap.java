package com.lanbelor.gwt.identityprovider.server;

import java.util.HashMap;

/**
 * Cache for sessions related to SAMLRequests.
 */
public class SAMLRequestSessionMap extends HashMap <String,String[]>
{

	private static final long serialVersionUID = 4640728384908403293L;

	//variable which holds the instance of this class in a static context (singleton pattern)
	//only one instance of this class is permitted.
	private static volatile SAMLRequestSessionMap instance = null;


	public static SAMLRequestSessionMap getInstance()
	{
		//method synchronizes on the class if more then one thread wants to access the map
		if(instance == null)
		{
			synchronized(SAMLRequestSessionMap.class)
			{
				if(instance == null)
				{
					try
					{
						instance = new SAMLRequestSessionMap();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return instance;
	}

	//	must be private because this is a singleton pattern class
	private SAMLRequestSessionMap()
	{
		//nothing to do here
	}

	@Override
	public synchronized String[] get(Object key)
	{
		return super.get(key);
	}

	@Override
	public synchronized String[] put(String key, String[] value)
	{
		return super.put(key, value);
	}

	@Override
	public synchronized String[] remove(Object key)
	{
		return super.remove(key);
	}

	@Override
	public synchronized boolean containsKey(Object key)
	{
		return super.containsKey(key);
	}
}
