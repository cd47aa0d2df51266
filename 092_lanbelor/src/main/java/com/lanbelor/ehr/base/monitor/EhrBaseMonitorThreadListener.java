package com.lanbelor.ehr.base.monitor;

import com.lanbelor.translog.soap.STLSoap;

/**
 * A job the EhrBaseMonitorThread runs again and again, each time after its desired sleep.
 */
public interface EhrBaseMonitorThreadListener
{
	public void run(STLSoap t) throws Exception;

	public String getName();

	public int getDesiredSleepInSec();
}
