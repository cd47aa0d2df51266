package com.lanbelor.generalpurpose.utils.filesystem;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files whose name ends with one of the extensions (e.g. ".xsl" or "xsl").
 */
public class MultiFileExtentionFilter implements FilenameFilter {

	private final String[] extensions;
	private final boolean ignoreCase;

	public MultiFileExtentionFilter(String[] extensions, boolean ignoreCase) {
		this.extensions = extensions;
		this.ignoreCase = ignoreCase;
	}

	@Override
	public boolean accept(File dir, String name) {
		String n = ignoreCase ? name.toLowerCase() : name;
		for (String ext : extensions) {
			if (ext == null)
				continue;
			String e = ignoreCase ? ext.toLowerCase() : ext;
			if (n.endsWith(e))
				return true;
		}
		return false;
	}
}
