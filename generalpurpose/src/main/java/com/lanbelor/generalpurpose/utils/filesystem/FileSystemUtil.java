package com.lanbelor.generalpurpose.utils.filesystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * File system helpers.
 */
public class FileSystemUtil {

	/**
	 * The whole content of the file.
	 */
	public static byte[] readFromFile(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	/**
	 * The whole content of the file as UTF-8 text.
	 */
	public static String readTextFile(File f) throws IOException {
		return new String(readFromFile(f), java.nio.charset.StandardCharsets.UTF_8);
	}

	/**
	 * Adds the files of the directory to the list, with those of its subdirectories when recursive;
	 * a FileSystemUtilException when the directory can not be listed.
	 */
	public static void convertDirToList(File dir, java.util.List<File> files, boolean recursive) throws com.lanbelor.generalpurpose.utils.filesystem.exception.FileSystemUtilException {
		File[] list = dir.listFiles();
		if (list == null) throw new com.lanbelor.generalpurpose.utils.filesystem.exception.FileSystemUtilException("unable to list the directory " + dir.getAbsolutePath());
		java.util.Arrays.sort(list);
		for (File f : list) {
			if (f.isDirectory()) {
				if (recursive) convertDirToList(f, files, true);
			} else files.add(f);
		}
	}

	/**
	 * Writes the bytes as the file's whole content (the file is created or replaced).
	 */
	public static void writeBytesToFile(File f, byte[] b) throws IOException {
		Files.write(f.toPath(), b);
	}

	/**
	 * Writes the bytes as the whole content of the file in the directory (both created where missing).
	 */
	public static void writeBytesToFile(String dir, String fileName, byte[] b) throws IOException {
		File d = new File(dir);
		d.mkdirs();
		writeBytesToFile(new File(d, fileName), b);
	}

	/**
	 * The names (or, with fullPath, the paths) of the files in the directory that end with the extension.
	 */
	public static String[] listFiles(File dir, String extension, boolean ignoreCase, boolean fullPath) {
		return listFiles(dir, new MultiFileExtentionFilter(new String[] { extension }, ignoreCase), fullPath);
	}

	/**
	 * The names (or, with fullPath, the paths) of the files in the directory the filter accepts; an empty
	 * array for a missing directory.
	 */
	public static String[] listFiles(File dir, FilenameFilter filter, boolean fullPath) {
		File[] files = dir.listFiles(filter);
		if (files == null)
			return new String[0];
		ArrayList<String> names = new ArrayList<String>();
		for (File f : files)
			if (f.isFile())
				names.add(fullPath ? f.getPath() : f.getName());
		return names.toArray(new String[0]);
	}

	/**
	 * The directory (created when missing) or, with a file name, the file in it.
	 */
	public static File createDirAndOrFile(String dir, String fileName) throws IOException {
		File d = new File(dir);
		if (!d.isDirectory() && !d.mkdirs())
			throw new IOException("unable to create directory " + d.getAbsolutePath());
		return fileName == null ? d : new File(d, fileName);
	}

	/**
	 * Copies the stream to the other until its end.
	 */
	public static void copyInOut(InputStream in, OutputStream out) throws IOException {
		in.transferTo(out);
		out.flush();
	}

	/**
	 * The classpath resource as stream.
	 *
	 * @throws IOException when there is no such resource
	 */
	public static InputStream streamFromResource(String resource) throws IOException {
		String name = resource.replace(File.separatorChar, '/').replaceAll("^/+", "");
		InputStream in = FileSystemUtil.class.getClassLoader().getResourceAsStream(name);
		if (in == null)
			throw new IOException("no resource " + name);
		return in;
	}

	/**
	 * Writes the stream (then closed) as the file in the directory (created when missing).
	 */
	public static File streamToFile(String dir, String fileName, InputStream in) throws IOException {
		File f = createDirAndOrFile(dir, fileName);
		try (InputStream is = in) {
			Files.copy(is, f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		return f;
	}

	/**
	 * Writes the stream (then closed) into the file.
	 */
	public static void streamToFile(File f, InputStream in) throws IOException {
		try (InputStream is = in) {
			Files.copy(is, f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Copies the file's bytes to the target file (replaced when there).
	 */
	public static void copyFile(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * The file name's extension without the dot ("png" of "logo.png"), "" when it has none.
	 */
	public static String getExtension(File f) {
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static InputStream streamFromFile(File f) throws IOException {
		return new FileInputStream(f);
	}

	/**
	 * The rest of a file's stream, read at streamPos of the file of fileLength bytes: its last
	 * fileLength - streamPos bytes.
	 */
	public static byte[] readRestOfFile(InputStream in, int streamPos, int fileLength) throws IOException {
		return in.readNBytes(fileLength - streamPos);
	}

	/**
	 * Deletes the directory with everything below it; a missing directory is left as it is.
	 */
	public static void deleteDir(File dir) throws IOException {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) deleteDir(f);
				else Files.delete(f.toPath());
			}
		}
		if (dir.exists()) Files.delete(dir.toPath());
	}

	/**
	 * The stream's remaining bytes (the stream is then closed); a FileSystemUtilException when it
	 * can not be read.
	 */
	public static byte[] readBytesFromStream(InputStream in) throws com.lanbelor.generalpurpose.utils.filesystem.exception.FileSystemUtilException {
		try (InputStream is = in) {
			return is.readAllBytes();
		} catch (IOException e) {
			throw new com.lanbelor.generalpurpose.utils.filesystem.exception.FileSystemUtilException("unable to read the stream: " + e.getMessage());
		}
	}

	/**
	 * The bytes written to the output stream, to be read again as input stream.
	 */
	public static InputStream copyOutIn(java.io.ByteArrayOutputStream out) {
		return new java.io.ByteArrayInputStream(out.toByteArray());
	}
}
