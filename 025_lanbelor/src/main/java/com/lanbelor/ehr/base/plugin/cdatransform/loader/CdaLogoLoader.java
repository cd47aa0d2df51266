/*
 * Maps custodian OIDs to logo names through a properties file that is read from the cda/styles
 * config directory when the class initializes and is reread on demand.
 */
package com.lanbelor.ehr.base.plugin.cdatransform.loader;

import com.lanbelor.cda.utilities.FileUtilities;
import com.lanbelor.ehr.base.session.EhrApplication;

import java.io.File;
import java.util.Properties;

import org.apache.log4j.Logger;

public class CdaLogoLoader {

	private static final Logger sysLog = Logger.getLogger("CdaLogoLoader");
	
	public final static File ConfigDirectory = EhrApplication.getInstance().getConfigFileCore("cda/styles");
	public static final String ResourcePath = "styles";

	public static final String CdaLogoMappingFile = "properties_logoMapping.xml";

	/**
	 * Starts empty if the initial load fails.
	 */
	private static Properties objLogoMapping = loadLogoMapping();

	private static Properties loadLogoMapping() {
		try {
			Properties logoMapping = FileUtilities.loadProperties(ConfigDirectory.getPath(), ResourcePath,
					CdaLogoMappingFile);
			return logoMapping;
		} catch (Exception e) {
			sysLog.error("Error when try to load custdian logo Map.", e);
			return new Properties();
		}
	}

	public static String mapLogo(String strCustodianOID) throws Exception {
		String strLogo = objLogoMapping.getProperty(strCustodianOID);
		// Missing entries, empty values and self-referencing entries (an OID mapped to itself) all
		// yield an empty logo name after a warning.
		if ((strLogo == null) || (strLogo.equals("")) || (strLogo.equals(strCustodianOID))) {

			sysLog.warn("No logo found for custodian OID '" + strCustodianOID + "'.");
			strLogo = "";
		}
		return strLogo;
	}

	public static void reloadLogoProperties() throws Exception {

		synchronized (objLogoMapping) {
			// If loading fails, the mapping becomes empty rather than keeping the previous
			// entries.
			objLogoMapping = loadLogoMapping();
		}

	}
}
