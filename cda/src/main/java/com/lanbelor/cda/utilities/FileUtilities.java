package com.lanbelor.cda.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads configuration files (stylesheets, XML property files) first from a directory in the file
 * system and, where the file is not there, from the classpath.
 */
public class FileUtilities {

	private FileUtilities() {
	}

	/**
	 * Joins a directory path and a file name with the file system's separator.
	 */
	public static String combine(String strPath, String strFile) {
		if (strPath == null || strPath.isEmpty()) {
			return strFile;
		}
		if (strPath.endsWith("/") || strPath.endsWith(File.separator)) {
			return strPath + strFile;
		}
		return strPath + File.separator + strFile;
	}

	/**
	 * Joins a classpath folder and a resource name with "/".
	 */
	public static String combineResource(String strResourcePath, String strFile) {
		if (strResourcePath == null || strResourcePath.isEmpty()) {
			return strFile;
		}
		if (strResourcePath.endsWith("/")) {
			return strResourcePath + strFile;
		}
		return strResourcePath + "/" + strFile;
	}

	/**
	 * Opens the file strFile in the directory strPath, or, where it is not there, the resource
	 * strFile in the classpath folder strResourcePath.
	 *
	 * @throws Exception if neither holds the file
	 */
	public static InputStream readFile(String strPath, String strResourcePath, String strFile) throws Exception {
		if (strPath != null) {
			File file = new File(combine(strPath, strFile));
			if (file.isFile()) {
				return new FileInputStream(file);
			}
		}
		String strResource = combineResource(strResourcePath, strFile);
		InputStream stream = FileUtilities.class.getClassLoader().getResourceAsStream(strResource);
		if (stream == null) {
			throw new Exception("File '" + strFile + "' is neither in '" + strPath + "' nor in the classpath at '"
					+ strResource + "'.");
		}
		return stream;
	}

	/**
	 * Opens the file of this path, or, where it is not there, the classpath resource of this path.
	 *
	 * @throws Exception if neither holds the file
	 */
	public static InputStream readFile(String strFilePath, String strResourcePath) throws Exception {
		File file = new File(strFilePath);
		if (file.isFile()) {
			return new FileInputStream(file);
		}
		InputStream stream = FileUtilities.class.getClassLoader().getResourceAsStream(strResourcePath);
		if (stream == null) {
			throw new Exception("File '" + strFilePath + "' is neither there nor in the classpath at '" + strResourcePath + "'.");
		}
		return stream;
	}

	/**
	 * Loads an XML properties file (java.util.Properties XML format) found as readFile finds it.
	 */
	public static Properties loadProperties(String strPath, String strResourcePath, String strFile) throws Exception {
		Properties properties = new Properties();
		try (InputStream stream = readFile(strPath, strResourcePath, strFile)) {
			properties.loadFromXML(stream);
		}
		return properties;
	}
}
