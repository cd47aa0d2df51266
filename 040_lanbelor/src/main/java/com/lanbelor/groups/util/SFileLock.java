package com.lanbelor.groups.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An exclusive lock on a file (created if missing), held while its content is read and rewritten.
 */
public class SFileLock {

	private File f = null;
	private RandomAccessFile raf = null;
	private FileChannel channel = null;
	private FileLock lock = null;

	private Logger sysLog = null;

	public SFileLock(File f, String logExt) {
		this.f = f;
		sysLog = LogManager.getLogger(SFileLock.class.getName() + logExt);
	}

	/**
	 * Takes the lock without waiting; fails if another process (or another lock in this VM) holds it.
	 */
	public void tryLockFile() throws IOException {
		raf = new RandomAccessFile(f, "rw");
		channel = raf.getChannel();
		try {
			lock = channel.tryLock();
		} catch (IOException | RuntimeException e) {
			raf.close();
			throw e;
		}
		if (lock == null) {
			raf.close();
			throw new IOException("file is locked by another process :" + f.getAbsolutePath());
		}
		sysLog.debug("tryLockFile, locked :" + f.getAbsolutePath());
	}

	/**
	 * Like tryLockFile, after creating the directories of the file where they are missing.
	 */
	public void tryLockFileForced() throws IOException {
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		tryLockFile();
	}

	/**
	 * The whole content of the locked file.
	 */
	public byte[] readFile() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate((int) channel.size());
		channel.position(0);
		while (buf.hasRemaining() && channel.read(buf) >= 0) {
		}
		return buf.array();
	}

	/**
	 * Replaces the content of the locked file.
	 */
	public void writeFile(byte[] b) throws IOException {
		channel.truncate(0);
		channel.position(0);
		ByteBuffer buf = ByteBuffer.wrap(b);
		while (buf.hasRemaining()) {
			channel.write(buf);
		}
		channel.force(true);
	}

	public void releaseFileLock() throws IOException {
		if (lock != null) {
			lock.release();
			lock = null;
		}
		if (raf != null) {
			raf.close();
			raf = null;
		}
		sysLog.debug("releaseFileLock :" + f.getAbsolutePath());
	}

	public File getFile() {
		return f;
	}

}
