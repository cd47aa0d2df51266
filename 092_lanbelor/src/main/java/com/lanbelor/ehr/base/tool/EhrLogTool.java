package com.lanbelor.ehr.base.tool;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Application log of the ehr base (outside a transaction log): each entry names the class and method it
 * comes from, written through Log4j 2 (logger "com.lanbelor.ehr.base").
 */
public class EhrLogTool
{
	private static final EhrLogTool INSTANCE = new EhrLogTool();
	private static final Logger LOG = LogManager.getLogger("com.lanbelor.ehr.base");

	private EhrLogTool()
	{
	}

	public static EhrLogTool getInstance()
	{
		return INSTANCE;
	}

	public boolean isDebugEnabled()
	{
		return LOG.isDebugEnabled();
	}

	public void debug(String className, String method, String msg)
	{
		LOG.debug(className + "." + method + ": " + msg);
	}

	public void info(String className, String method, String msg)
	{
		LOG.info(className + "." + method + ": " + msg);
	}

	public void warn(String className, String method, String msg)
	{
		LOG.warn(className + "." + method + ": " + msg);
	}
}
