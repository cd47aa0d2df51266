package com.lanbelor.generalpurpose.utils.filesystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lists the files of a classpath resource directory (classes directory or jar) and writes them to disc.
 */
public class ResourceWriter {

	private static final Logger logger = LogManager.getLogger(ResourceWriter.class.getName());

	/**
	 * The names of the files in the resource directory that end with the extension (all with null).
	 */
	public ArrayList<String> getResourceListing(String resourcePath, String extension) throws IOException, URISyntaxException {
		String path = resourcePath.replaceAll("^/+", "").replaceAll("/+$", "");
		ArrayList<String> names = new ArrayList<String>();
		ClassLoader cl = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader()
				: ResourceWriter.class.getClassLoader();
		URL url = cl.getResource(path);
		if (url == null)
			return names;
		if ("file".equals(url.getProtocol())) {
			File[] files = new File(url.toURI()).listFiles();
			if (files != null)
				for (File f : files)
					if (f.isFile() && (extension == null || f.getName().toLowerCase().endsWith(extension.toLowerCase())))
						names.add(f.getName());
		} else if ("jar".equals(url.getProtocol())) {
			JarURLConnection con = (JarURLConnection) url.openConnection();
			con.setUseCaches(false);
			try (JarFile jar = con.getJarFile()) {
				for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements();) {
					String name = en.nextElement().getName();
					if (name.startsWith(path + "/") && name.indexOf('/', path.length() + 1) < 0 && name.length() > path.length() + 1
							&& (extension == null || name.toLowerCase().endsWith(extension.toLowerCase())))
						names.add(name.substring(path.length() + 1));
				}
			}
		}
		return names;
	}

	/**
	 * Writes the files of the resource directory into the directory (created when missing); existing files
	 * are kept unless overwrite is set. False when something could not be written.
	 */
	public boolean writeResourcesToDisc(String dir, String resourcePath, boolean overwrite) {
		try {
			Path target = Paths.get(dir);
			Files.createDirectories(target);
			String path = resourcePath.replaceAll("^/+", "").replaceAll("/+$", "");
			ClassLoader cl = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader()
					: ResourceWriter.class.getClassLoader();
			for (String name : getResourceListing(path, null)) {
				Path file = target.resolve(name);
				if (Files.exists(file) && !overwrite)
					continue;
				try (InputStream in = cl.getResourceAsStream(path + "/" + name)) {
					Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
				}
			}
			return true;
		} catch (Exception e) {
			logger.error("writeResourcesToDisc: unable to write resources '" + resourcePath + "' to " + dir, e);
			return false;
		}
	}
}
