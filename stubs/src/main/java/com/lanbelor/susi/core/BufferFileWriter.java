/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.model.CP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A file that records are appended to (element "BufferFileWriter", attribute "file": the path,
 * relative to the configuration's working directory mainWrkDir): each record is its header followed
 * by its data and a line break.
 */
public class BufferFileWriter extends CP {

	private static final long serialVersionUID = 1L;

	/**
	 * The file written.
	 */
	public File file() {
		File f = new File(getAttrVal("file", "backup.txt"));
		if (f.isAbsolute()) return f;
		com.lanbelor.codesystem.model.COB c = this;
		while (c != null && !(c instanceof SusiCfgImpl)) c = c.getParent();
		return c != null ? new File(((SusiCfgImpl) c).mainWrkDir(), f.getPath()) : f;
	}

	/**
	 * Appends one record.
	 */
	public synchronized void write(byte[] header, byte[] data) throws IOException {
		File f = file();
		if (f.getParentFile() != null) f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f, true)) {
			out.write(header);
			out.write(data);
			out.write('\n');
		}
	}
}
