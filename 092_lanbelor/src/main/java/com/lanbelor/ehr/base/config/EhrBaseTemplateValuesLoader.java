/*
 * Builds label/value tables of file names, with both columns holding the same name, for a
 * MultiValueClass choice list. One path reads a directory filtered by several extensions; when it
 * finds nothing, or is told to overwrite, it copies the packaged default files to that directory
 * with ResourceWriter and reads the directory again. The other path merges a classpath resource
 * listing with a directory listing. Both paths return null rather than an empty table when nothing
 * is found.
 */
package com.lanbelor.ehr.base.config;

import com.lanbelor.configuration.abstrac.MultiValueClass;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.generalpurpose.utils.filesystem.MultiFileExtentionFilter;
import com.lanbelor.generalpurpose.utils.filesystem.ResourceWriter;

import java.io.File;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class EhrBaseTemplateValuesLoader extends MultiValueClass {
	
	private static final Logger logger = LogManager.getLogger(EhrBaseTemplateValuesLoader.class.getName());

	protected String[][] getLabeledMultiValues(String templateDir, String[] templateFileExtention, String templateResourcePath , boolean overwrite) {
		
		String[][] tmplFiles = null;
		boolean ok = false;
		
		tmplFiles = _readCfgFileFromDir(templateDir, templateFileExtention);
		
		if (tmplFiles == null || overwrite){
			logger.info("getLabeledMultiValues: overwrite=true or no CfgFiles found in dir= " + templateDir + " -> writing DefaultFiles from Jar to Disc");
			
			ok = new ResourceWriter().writeResourcesToDisc(templateDir, templateResourcePath, false);
			
			// The directory is read again only when the write succeeded. Otherwise the earlier
			// result is returned: null when nothing was found, or the old listing when overwrite
			// forced a write that failed.
			if (ok){
				tmplFiles = _readCfgFileFromDir(templateDir, templateFileExtention);
			}
		}
		
		return tmplFiles;
	}

	protected String[][] getLabeledMultiValues(String strCfgDirectory, String strResourcePath, String strFileExtension) {
	
		String[][] strValueArray = null;
		String[] objFileArray = null;
		
		try {
			File objDirectory = new File(strCfgDirectory);
			if (objDirectory.exists())
				objFileArray = FileSystemUtil.listFiles(objDirectory, strFileExtension, true, false);
			else
				logger.debug("getLabeledMultiValues: Directory '" + strCfgDirectory + "' doesn't exist.");
			logger.info("getLabeledMultiValues: Found " + (objFileArray != null?objFileArray.length:"0") + " files in directory=" + strCfgDirectory);
		}
		catch (Exception e) {
			// A listing failure is logged and treated as no files, so the resource listing can
			// still supply the table.
			logger.error("Error while trying to list cfgFiles (" + strFileExtension + ") in directory=" + strCfgDirectory, e);
			objFileArray = null;
		}
		
		ArrayList<String> objResourceFileList = null;
		try {
			objResourceFileList = new ResourceWriter().getResourceListing(strResourcePath, strFileExtension);
			logger.info("getLabeledMultiValues: Found " + (objResourceFileList != null?objResourceFileList.size():"0") + " files in resource=" + strResourcePath);
		}
		catch (Exception e) {
			// As with the directory, a failure here counts as no resources, so the directory files
			// alone can fill the table.
			logger.error("Error while trying to list cfgFiles (" + strFileExtension + ") in resource=" + strResourcePath, e);
			objResourceFileList = null;
		}
		
		boolean bolDirFilesAvailable = (objFileArray != null && objFileArray.length > 0);
		boolean bolResourceFilesAvailable = (objResourceFileList != null && objResourceFileList.size() > 0);
		
		if (bolResourceFilesAvailable) {
			if (bolDirFilesAvailable) {
				// Resource names come first, and each directory file is appended only if no
				// resource name matches it ignoring case; for example, resources [a.xml] with
				// directory [A.XML, b.xml] give [a.xml, b.xml].
				for (String strFileToInsert : objFileArray) {
					boolean bolFound = false;
					for (String strFile : objResourceFileList) {
						if (strFile.equalsIgnoreCase(strFileToInsert)) {
							bolFound = true;
							break;
						}
					}
					if (!bolFound)
						objResourceFileList.add(strFileToInsert);
				}
			}
			// The resource list may have grown in the merge above, so the table is sized after it.
			strValueArray = new String[objResourceFileList.size()][2];
			for (int i=0; i < objResourceFileList.size(); i++) {
				strValueArray[i][0] = objResourceFileList.get(i);
				strValueArray[i][1] = objResourceFileList.get(i);
			}
		}
		else if (bolDirFilesAvailable) {
			// Directory files are used alone only when the resource listing is missing or empty;
			// with neither source, the result stays null.
			strValueArray = new String[objFileArray.length][2];
			for (int i=0; i < objFileArray.length; i++) {
				strValueArray[i][0] = objFileArray[i];
				strValueArray[i][1] = objFileArray[i];
			}
		}
		
		return strValueArray;
	}
	
	/**
	 * Ignores the parameter and returns the result of the no-argument variant.
	 */
	public String[][] getLabeledMultiValues(String parameter) {
		return getLabeledMultiValues();
	}
	
	/**
	 * Returns null both on an error and on an empty listing, so callers only need to test for
	 * null.
	 */
	private String[][] _readCfgFileFromDir(String dir, String[] ext){
		String[][] fileNames = null;
		String[] files = null;
		
		try {
			
			MultiFileExtentionFilter filter = new MultiFileExtentionFilter(ext, true);
			
			files = FileSystemUtil.listFiles(FileSystemUtil.createDirAndOrFile(dir, null), filter, false);	
			
		} catch (Exception e){
			logger.error("_readCfgFileFromDir: Error while trying to find CfgFile in Dir= " + dir);
			return null;
		}
		
		if (files.length == 0){
			return null;
		} else {			
			fileNames = new String[files.length][2];
			
			for (int i=0; i< files.length; i++){
				fileNames[i][0] = files[i];
				fileNames[i][1] = files[i];
			}
		}
		return fileNames;
	}
}
