/*
 * Four kinds of relation, held by TRCStoreRq and TRCQueryRsp.
 */
package com.lanbelor.ehr.ws.remoting.trc;

public enum TRCType {
	
	OUT_PATIENT,
	IN_PATIENT,
	DISCHARGE,
	REFERRAL;

}
