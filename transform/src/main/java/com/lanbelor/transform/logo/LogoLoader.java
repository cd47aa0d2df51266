package com.lanbelor.transform.logo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Maps the OID of a document's custodian to the logo shown in the rendered document, from the logo
 * mapping (properties_logoMapping.xml, java.util.Properties XML format) of the configuration
 * directory. The mapping is read once and kept until reloadLogoProperties.
 */
public class LogoLoader
{
	private static final Logger sysLog = Logger.getLogger("LogoLoader");

	public static final String LogoMappingFile = "properties_logoMapping.xml";

	private static Properties objLogoMapping = null;

	public LogoLoader(File configDirectory) throws Exception
	{
		synchronized (LogoLoader.class)
		{
			if (objLogoMapping == null)
			{
				objLogoMapping = loadLogoMapping(configDirectory);
			}
		}
	}

	private static Properties loadLogoMapping(File configDirectory)
	{
		Properties logoMapping = new Properties();
		try (InputStream in = new FileInputStream(new File(configDirectory, LogoMappingFile)))
		{
			logoMapping.loadFromXML(in);
		}
		catch (Exception e)
		{
			// Without a mapping every lookup yields an empty logo.
			sysLog.error("Error when trying to load the custodian logo mapping from " + configDirectory + ".", e);
		}
		return logoMapping;
	}

	/**
	 * @return the logo of the custodian; an empty string when none is mapped
	 */
	public String mapLogo(String strCustodianOID) throws Exception
	{
		String strLogo = objLogoMapping.getProperty(strCustodianOID);
		if (strLogo == null || strLogo.equals("") || strLogo.equals(strCustodianOID))
		{
			sysLog.warn("No logo found for custodian OID '" + strCustodianOID + "'.");
			strLogo = "";
		}
		return strLogo;
	}

	/**
	 * Reads the logo mapping of the configuration directory again.
	 */
	public void reloadLogoProperties(File configDirectory) throws Exception
	{
		synchronized (LogoLoader.class)
		{
			objLogoMapping = loadLogoMapping(configDirectory);
		}
	}
}
