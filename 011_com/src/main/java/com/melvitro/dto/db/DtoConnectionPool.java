/*
 * Keeps one shared pool of pre-built JDBC connections per data source and database name, built on
 * first request. A connection is handed out by finding one whose isFreeConnection flag is set and
 * clearing it; when none is free the caller retries with growing waits and finally gets an
 * IllegalArgumentException.
 */
package com.melvitro.dto.db;

import com.lanbelor.translog.log.msg.STL;
import com.melvitro.dto.susi.DtoDSService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.naming.NamingException;
import javax.xml.parsers.ParserConfigurationException;

public class DtoConnectionPool 
{
	/**
	 * Keyed by data source name followed by database name, for example "ds" and "main" give
	 * "dsmain"; every access synchronizes on the map.
	 */
	private static HashMap<String, DtoConnectionPool> poolMap = new HashMap<String, DtoConnectionPool>();
	private ArrayList<DBConnect> pool = new ArrayList<DBConnect>();
	private Object nextFreeLock = new Object();

	
//***************************************************************	
	static DtoConnectionPool instance(DtoDSService usedDsCfg, STL stl) throws NamingException, SQLException, ClassNotFoundException, ParserConfigurationException {
		String key = usedDsCfg.getDatasource()+usedDsCfg.getDatabaseName();
		DtoConnectionPool instance;
		// The first look-up skips locking during setup for callers that find a pool; the second,
		// inside the lock, stops two threads building the same pool.
		synchronized(poolMap) { instance =  poolMap.get(key); }
		if(instance != null)
			return instance;
		stl.debug("DtoConnectionPool - pool is null - init new pool for :" + key + ", with size :" + usedDsCfg.getConnectionPoolSize());
		synchronized(poolMap) {
			instance =  poolMap.get(key);
			if(instance != null)
				return instance;
			int i;
			instance = new DtoConnectionPool();
			// The size comes from the first caller's configuration for a key; if a connection
			// fails to open, the exception propagates before put, so nothing is registered and the
			// next call starts over.
			for(i = 0;i<usedDsCfg.getConnectionPoolSize();i++) {
				DBConnect c = new DBConnect();
				c.createJDBCConnection(usedDsCfg, stl);
				stl.debug("DtoConnectionPool - add connection to pool :" + key + ", count :" + i);
				instance.pool.add(c);
			}
			poolMap.put(key,instance);
			return instance;
		}
	}
	
//***************************************************************	
	public DBConnect getNextFreeConnection(STL stl) {
		return this.getConnection(0, stl);
	}
//***************************************************************	
	private DBConnect getConnection(int cnt, STL stl) {
		DBConnect c;
		int i;
		synchronized(pool) {
			for(i = 0;i<pool.size();i++) {
				c = pool.get(i);
				// Check and claim happen under the pool's monitor, so two threads cannot take the
				// same connection.
				if(c.isFreeConnection == true) {
					c.isFreeConnection = false;
					return c;
				} else {
					if(stl.shouldLog().debug()) stl.debug("DtoConnectionPool - getNextFreeConnection - connection is used " + c.hashCode());						
				}
			}
		}
		synchronized (nextFreeLock) {
			// When no connection is free, the wait grows by 1 ms per retry for 101 retries:
			// 1+2+...+101 = 5151 ms of waiting in all, then it gives up. The wait is done on
			// nextFreeLock, which releases the lock so other waiters can wait at the same time.
			if(cnt <= 100) {
				cnt++;
				stl.notice("DtoConnectionPool - getNextFreeConnection - no more free connections available - wait '" + cnt + ".ms' for next free connection");
				// An interrupt restores the interrupt status and stops retrying.
				try {nextFreeLock.wait(cnt); } catch (InterruptedException e1) {Thread.currentThread().interrupt(); throw new IllegalArgumentException("DtoConnectionPool interrupted while waiting for free connection", e1);}
				return this.getConnection(cnt, stl);			
			}
		}
		throw new IllegalArgumentException("DtoConnectionPool unalbe to get free connection");
	}
}
