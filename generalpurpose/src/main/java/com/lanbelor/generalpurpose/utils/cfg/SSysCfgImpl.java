package com.lanbelor.generalpurpose.utils.cfg;

import java.io.File;
import java.nio.charset.Charset;

/**
 * The Spirit system configuration of this JVM, read from system properties:
 * <ul>
 * <li><code>spiritCfgDir</code>: the configuration base directory (default "spiritCfg", relative to
 * the working directory); <code>getCfgDirFor(key, dir)</code> gives the directory named by the
 * system property <code>key</code>, else <code>dir</code> below the base directory</li>
 * <li><code>spiritEncoding</code>: the character encoding of written files (default UTF-8)</li>
 * <li><code>spiritHL7Encoding</code>, <code>spiritHL7AlternateEncoding</code>: the HL7 v2 character
 * sets (default: the encoding above, and none)</li>
 * <li><code>spiritJPExtension</code>: "true" enables the Japanese HL7 extension</li>
 * </ul>
 */
public class SSysCfgImpl
{
	private static final SSysCfgImpl INSTANCE = new SSysCfgImpl();

	private SSysCfgImpl()
	{
	}

	public static SSysCfgImpl instance()
	{
		return INSTANCE;
	}

	/**
	 * @param key system property that may name the directory, e.g. "cda_CfgDir"
	 * @param defaultDirName name of the directory below the configuration base directory, e.g. "cda"
	 * @return the configuration directory; it need not exist
	 */
	public File getCfgDirFor(String key, String defaultDirName)
	{
		String dir = key == null ? null : System.getProperty(key);
		if (dir != null && !dir.trim().isEmpty())
		{
			return new File(dir);
		}
		return new File(System.getProperty("spiritCfgDir", "spiritCfg"), defaultDirName);
	}

	public String getEncoding()
	{
		return System.getProperty("spiritEncoding", "UTF-8");
	}

	public Charset getEncodingCharset()
	{
		return Charset.forName(getEncoding());
	}

	public String getHL7Encoding()
	{
		return System.getProperty("spiritHL7Encoding", getEncoding());
	}

	/**
	 * @return the alternate HL7 character set, or null when none is configured
	 */
	public String getHL7AlternateEncoding()
	{
		String encoding = System.getProperty("spiritHL7AlternateEncoding");
		if (encoding == null || encoding.trim().isEmpty())
		{
			return null;
		}
		return encoding;
	}

	public boolean isJPExtensionEnabled()
	{
		return Boolean.parseBoolean(System.getProperty("spiritJPExtension", "false"));
	}
}
