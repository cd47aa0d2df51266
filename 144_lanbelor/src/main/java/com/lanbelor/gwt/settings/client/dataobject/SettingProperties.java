package com.lanbelor.gwt.settings.client.dataobject;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of IsSerializable and as virtual Properties-Class with some more methods than the required Properties.-Methods
 */
public class SettingProperties implements IsSerializable
{
	private Map<String, String> internalMap = null;
	private String[] path = null;
	private String file = null;
	private boolean isGlobalShared = false;

	/**
	 * Set internal map, values may be comma separated lists
	 * @param map
	 */
	public void setInternalMap(Map<String, String> map)
	{
		this.internalMap = map;
	}
	
	/**
	 * Return internal map, created empty if not set
	 * @return
	 */
	public Map<String, String> getInternalMap()
	{
		if (this.internalMap == null)
			this.internalMap = new HashMap<String, String>();
		
		return this.internalMap;
	}
	
	/**
	 * Set path
	 * @param path
	 */
	public void setPath(String[] path)
	{
		this.path = path;
	}
	
	/**
	 * Get path
	 * @return
	 */
	public String[] getPath()
	{
		return this.path;
	}
	
	/**
	 * Set file
	 * @param file
	 */
	public void setFile(String file)
	{
		this.file = file;
	}
	
	/**
	 * Get file
	 * @return
	 */
	public String getFile()
	{
		return this.file;
	}
	
	/**
	 * Set isGlobalShared
	 * @param isGlobalShared
	 */
	public void setIsGlobalShared(boolean isGlobalShared)
	{
		this.isGlobalShared = isGlobalShared;
	}
	
	/**
	 * IsGlobal shared, means saved is pushed in to all similar files in any subdirectory
	 * @return
	 */
	public boolean isGlobalShared()
	{
		return this.isGlobalShared;
	}
	
	/**
	 * Convert all internal stored comma separated values to list items
	 * @return
	 */
	public Map<String, List<String>> getListMap()
	{
		Map<String, List<String>> listMap = new HashMap<String, List<String>>();
		Iterator<String> itKeys = this.getInternalMap().keySet().iterator();
		if (itKeys != null)
		{
			while (itKeys.hasNext())
			{
				String key = itKeys.next();
				listMap.put(key, getList(key));
			}
		}
		return listMap;
	}
	
	/**
	 * If value not exist, then return ""
	 * 
	 * @param key
	 * @param args
	 * @return
	 */
	public String getString(String key, String[]args)
	{
		String value = this.getString(key);
		
		if(args == null || args.length == 0)
			return value;
		
		for(int i = 0; i < args.length; i++)
		{
			value = value.replaceAll("\\{" + i + "\\}", args[i]);
		}
		
		return value;
	}
	
	/**
	 * If value not exist, then return ""
	 * 
	 * @param key
	 * @return
	 */
	public String getString( String key )
	{
		Object value = this.get(key);
		
		if(value == null)
			return "";
		
		return (String)value;
	}
	
	/**
	 * If value not exist, then return ""
	 * 
	 * @param key
	 * @param moduleID
	 * @return
	 */
	public String getString( String key, String moduleID )
	{
		Object value = this.get(moduleID + "." + key);
		
		if(value == null)
			return "";
		
		return (String)value;
	}
	
	/**
	 * If value not exist, then return -1
	 * 
	 * @param key
	 * @return
	 */
	public Integer getInteger(String key)
	{
		Object value = this.get(key);
		
		if(value == null)
			return new Integer(-1);
		
		return new Integer((String)value);
	}
	
	/**
	 * If value not exist, then return -1.0
	 * 
	 * @param key
	 * @return
	 */
	public Double getDouble(String key)
	{
		Object value = this.get(key);
		
		if(value == null)
			return new Double(-1.0);
		
		return new Double((String)value);
	}
	
	/**
	 * If value not exist, then return false
	 * 
	 * @param key
	 * @return
	 */
	public Boolean getBoolean(String key)
	{
		Object value = this.get(key);
		
		if(value == null)
			return new Boolean(false);
		
		return new Boolean((String)value);
	}
	
	/**
	 * Return list of the comma separated value
	 * @param key
	 * @return
	 */
	public List<String> getList(String key)
	{
		Object value = this.get(key);
		
		if(value == null)
			return new ArrayList<String>();
		
		return Arrays.asList(((String)value).split(","));
	}
	
	/**
	 * Set or add comma separated value
	 * @param key
	 * @param value
	 */
	public void setList(String key, String value)
	{
		Object v = this.get(key);
		
		if (v == null)
		{
			this.getInternalMap().put(key, value);
		}
		else
		{
			if (!((String)v).contains(value))
			{
				v = (String)v + "," + value;
				this.internalMap.put(key, (String)v);
			}
		}
	}
	
	/**
	 * Remove comma separated value
	 * @param key
	 * @param value
	 */
	public void removeList(String key, String value)
	{
		Object v = this.get(key);
		
		if (v == null)
		{
			return;
		}
		
		v = ((String)v).replace("," + value, "").replace(value, "");
		
		if (((String)v).isEmpty())
		{
			this.internalMap.remove(key);
		}
		else
		{
			this.internalMap.put(key, (String)v);
		}
	}
	
	// Private helpers
	/**
	 * Look up key if map is set and not empty, otherwise return null. If key is null then return ""
	 * @param key
	 * @return
	 */
	private Object get(String key)
	{
		if(this.internalMap == null || this.internalMap.isEmpty())
			return null;
		
		if(key == null)
			return "";
		
		key = key.trim();
		key = key.replace(" ", "");
		
		return this.internalMap.get(key);
	}
}
