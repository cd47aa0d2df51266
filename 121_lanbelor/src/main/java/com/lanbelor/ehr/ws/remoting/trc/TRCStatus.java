/*
 * State of a stored entry as reported by TRCQueryRsp.
 */
package com.lanbelor.ehr.ws.remoting.trc;

public enum TRCStatus {
	Valid,
	Invalidated
	
}
