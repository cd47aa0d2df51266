/*
 * Keeps a set of named counters stored in one locked file as comma-separated name=count pairs. The
 * constructor locks the file and, if it already existed, rebuilds the map from its text; save
 * writes the whole map back through the same lock, and releaseLock frees it. The class hands the
 * map and syncObj out to callers and never synchronizes on syncObj itself.
 */
package com.lanbelor.groups.util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FsLongGroup {

	private Object syncObj = new Object();

	private HashMap<String, ChangeableLong> mapCntHolder = new HashMap<String, ChangeableLong>();
	private SFileLock fLock = null;

	private Logger sysLog = null;
	
	private File f=null;
	
	public FsLongGroup(File f,String logExt) throws IOException, Exception {
		sysLog=LogManager.getLogger(FsLongGroup.class.getName() + logExt);
		// Existence is checked before SFileLock is built, so the restore branch depends on the
		// file as it was found.
		boolean fExists = f.exists();
		sysLog.info("create FileLock for file : " + f.getAbsolutePath());
		this.f=f;
		fLock = new SFileLock(f,logExt);
		fLock.tryLockFile();

		try {
		if (fExists) {
			// restore status
			if (sysLog.isDebugEnabled())
				sysLog.debug("file exits read cnt from file :" + f.getName());
			String s = new String(fLock.readFile()).trim();
			// remove last ,
			if (s.endsWith(","))
				s = s.substring(0, (s.length() - 1));
			sysLog.info("fileBuffer : " + s);
			// For stored text "a=3,b=7," the trailing comma is dropped and this yields a=3 and
			// b=7; an empty file yields no entries rather than one blank entry.
			String[] cnts = s.isEmpty() ? new String[0] : s.split(",");
			for (int i = 0; i < cnts.length; i++) {
				String[] c = cnts[i].split("=");
				if (c.length != 2)
					throw new Exception("unable to read FqClMsgCnts file c.length != 2 " + f.getAbsolutePath());
				ChangeableLong dcl = new ChangeableLong(c[0], new Long(c[1]));
				if (dcl.getName() == null)
					throw new Exception("unable to read FqClMsgCnts file dcl.getName() == null " + f.getAbsolutePath());
				sysLog.info("init from file add :"+dcl.getName()+","+dcl.getCnt());
				mapCntHolder.put(dcl.getName(), dcl);
			}
		}
		else{
			sysLog.debug("is new File :" + f.getAbsolutePath());
		}
		} catch (Exception e) {
			// Any parse failure, including a non-numeric count, frees the lock before rethrowing
			// so the file is not left locked.
			fLock.releaseFileLock();
			throw e;
		}

	}

	public void save()throws IOException, Exception {
		// Save current status
		sysLog.info("save cnts ...");
		long stop = System.currentTimeMillis();
		Iterator it = mapCntHolder.keySet().iterator();
		String s = "";
		while (it.hasNext()) {
			String key = it.next().toString();
			ChangeableLong c = mapCntHolder.get(key);
			sysLog.info("save name:"+key+", cnt:"+c.getCnt());
			// Every entry ends with a comma, which the constructor strips on reload; entry order
			// follows HashMap iteration and is not stable between saves.
			s += key + "=" + c.getCnt() + ",";
		}
		fLock.writeFile(s.getBytes());
		sysLog.info("save buffer : " + s + "\n , in :" + (System.currentTimeMillis() - stop));
	}

	public Object getSyncObj() {
		return syncObj;
	}

	public void setSyncObj(Object syncObj) {
		this.syncObj = syncObj;
	}

	public HashMap<String, ChangeableLong> getMapCntHolder() {
		return mapCntHolder;
	}
	public void setMapCntHolder(HashMap<String, ChangeableLong> mapCntHolder) {
		this.mapCntHolder = mapCntHolder;
	}

	public void releaseLock()throws IOException {
		sysLog.info("releaseLock :"+this.fLock.getFile().getAbsolutePath());
		fLock.releaseFileLock();		
	}


	public File getF() {
		return f;
	}
	
	
	
	
}
